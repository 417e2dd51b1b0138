/*
 * Runs the recharge screen: a radio group of payment tabs decides which of six payment fragments
 * is visible, and a header shows the current user's name, coin balance, exchange ratio and avatar.
 * Changing the avatar is a chain of activity results: camera (request 16) or album (17) leads to a
 * crop (18), which posts background message 1. The background handler uploads the cropped file and
 * reports back with UI messages 1 (show progress), 2 (success) or 3 (failure). Success updates the
 * cached user and broadcasts a user-info change, which this activity also receives, so it
 * refreshes its own header.
 */
package com.zenlanor.sdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.framework.v4.FragmentTransaction;
import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.base.BasePayOrRechargeActivity;
import com.zenlanor.sdk.record.PayRecordManager;
import com.zenlanor.sdk.dialog.PhotoPickerDialog;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.core.SdkConfig;
import com.zenlanor.sdk.core.SdkCore;
import com.zenlanor.sdk.fragment.AliPayFragment;
import com.zenlanor.sdk.fragment.PaypalFragment;
import com.zenlanor.sdk.fragment.PhoneCardPayFragment;
import com.zenlanor.sdk.fragment.UnionPayFragment;
import com.zenlanor.sdk.fragment.WeixinPayFragment;
import com.zenlanor.sdk.request.AvatarUploader;
import com.zenlanor.sdk.resource.ImageLoader;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;

import java.io.File;
import java.util.ArrayList;

/**
 * 充值行为页
 * 
 */
public class RechargeActivity extends BasePayOrRechargeActivity implements ImageLoader.ImageLoadListener
{

    private RadioGroup radioGroup ;
    private AliPayFragment alipayFragment ;
    private UnionPayFragment bankCardFragment ;
    private UnionPayFragment creditCardFragment ;
    private PhoneCardPayFragment phoneCardFragment ;
    private WeixinPayFragment weixinFragment ;
    private PaypalFragment paypalFragment ;
    private View userInfoLayout ;
    private ImageView avatarView ;
    private TextView userNameView ;
    private TextView coinNumView ;
    private TextView exchangeRatioView ;
    private ProgressDialog progressDialog ;
    /**
     * The camera writes its full-size picture here, and the request-16 result crops from this same
     * path, so both sides must use this field.
     */
    private String  takePhotoPath = CachePaths.imageCacheDir + "take_photo_temp.jpg" ;
    /**
     * Updated only by the radio group listener; hidePayTabIfDisabled compares against it to decide
     * whether a hidden tab was the selected one.
     */
    private int selectedTabId ;
    private ImageLoader imageLoader ;
    @Override
    protected void onCreate (Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState ) ;
        int layoutId = ResourceLookup.Layout.cyActivityRechargePort ;
        // An orientation value of 0 picks the landscape layout; any other value keeps the portrait
        // one.
        if ( SdkCore.getOrientation() == 0 ) {
            layoutId = ResourceLookup.Layout.cyActivityRechargeLand ;
        }
        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens over the
        // payment forms.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN ) ;
        setContentView( layoutId ) ;
        // Created before initPayTabsAndAvatar, because refreshUserInfo loads the avatar through
        // it.
        imageLoader = new ImageLoader() ;
        // The order matters: the listener is set in initViews, and the fragments must exist before
        // initPayTabsAndAvatar calls radioGroup.check, since each check runs the listener and then
        // showPayTab, which uses every fragment field.
        initViews() ;
        initFragments() ;
        initPayTabsAndAvatar() ;
    }

    private void initViews () {
        radioGroup = (RadioGroup) findViewById( ResourceLookup.Id.cyRechargetabRg ) ;
        radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged ( RadioGroup group , int checkedId ) {
                // The id is stored before the fragment switch so that later checks in
                // hidePayTabIfDisabled see the current tab.
                selectedTabId = checkedId ;
                showPayTab( selectedTabId ) ;
            }
        } );
        userInfoLayout = findViewById( ResourceLookup.Id.cyLayoutUserInfo ) ;
        avatarView = (ImageView) findViewById( ResourceLookup.Id.cyUserHead ) ;
        userNameView = (TextView) findViewById( ResourceLookup.Id.cyUserName ) ;
        coinNumView = (TextView) findViewById( ResourceLookup.Id.cyCoinNum ) ;
        exchangeRatioView = (TextView) findViewById( ResourceLookup.Id.cyExchangeScale ) ;
    }

    private void initFragments () {
        alipayFragment = AliPayFragment.newInstance( -1 , 2 ) ;
        // Bank card and credit card use the same fragment class and differ only in the third
        // argument, 1 versus 2.
        bankCardFragment = UnionPayFragment.newInstance( -1 , 2 , 1 ) ;
        creditCardFragment = UnionPayFragment.newInstance( -1 , 2 ,
                2 ) ;
        phoneCardFragment = PhoneCardPayFragment.newInstance( -1 , 2 ) ;
        weixinFragment = WeixinPayFragment.newInstance( -1 , 2 ) ;
        paypalFragment = PaypalFragment.newInstance( -1 , 2 ) ;
        // All six fragments go into one container once and are switched later with hide and show
        // rather than being replaced, so each keeps its own view and input between tab changes.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction() ;
        transaction.add( ResourceLookup.Id.cyRechargePager , alipayFragment ) ;
        transaction.add( ResourceLookup.Id.cyRechargePager , bankCardFragment ) ;
        transaction.add( ResourceLookup.Id.cyRechargePager , creditCardFragment ) ;
        transaction.add( ResourceLookup.Id.cyRechargePager , phoneCardFragment ) ;
        transaction.add( ResourceLookup.Id.cyRechargePager , weixinFragment ) ;
        transaction.add( ResourceLookup.Id.cyRechargePager , paypalFragment ) ;
        transaction.commitAllowingStateLoss() ;
        // Shows Alipay directly here, without going through the radio group, so one fragment is
        // visible before any tab is chosen.
        showPayTab( ResourceLookup.Id.cyRechargetabRbAlipay ) ;
    }

    private void initPayTabsAndAvatar () {
        setTitleText( getString( ResourceLookup.Str.cyRechargeCCoinToAccount ) ) ;
        // The tab is chosen in priority order: an explicit tabResId extra, then PayPal when
        // payPalState is 3 and pay type 6 is enabled, then the tab of the last recorded payment.
        if ( getIntent() != null && getIntent().hasExtra( "tabResId" ) ) {// 由其他页面跳转过来，会指定跳转的tab
            int tabResId = getIntent().getIntExtra( "tabResId" , ResourceLookup.Id.cyRechargetabRbAlipay ) ;
            radioGroup.check( tabResId ) ;
        }
        else if ( SdkConfig.payPalState == 3 && CoinCalculator.isPayTypeEnabled( 6 ) ) {
            radioGroup.check( ResourceLookup.Id.cyRechargetabRbPaypal ) ;
        }
        else {// 上一次充值上来的方式
            int lastPayIndex = PayRecordManager.getInstance().getLastPayTabIndex() ;
            int tabResId = tabIdForLastPayIndex( lastPayIndex ) ;
            radioGroup.check( tabResId ) ;
        }
        // This runs after the initial check on purpose: if the chosen tab turns out to be
        // disabled, it is hidden and the selection falls back to Alipay.
        checkAllPayTypes() ;
        // Fills the header from UserCache. It runs again whenever a user-info-change broadcast
        // arrives.
        refreshUserInfo() ;
        avatarView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick ( View v ) {
                // Each of the dialog's three buttons dismisses the dialog. Only the camera and
                // album buttons start an activity, and their request codes are what
                // onActivityResult dispatches on.
                final PhotoPickerDialog dialog = new PhotoPickerDialog( RechargeActivity.this ) ;
                dialog.setTakePhotoListener( new View.OnClickListener() {

                    @Override
                    public void onClick ( View v ) {
                        Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE ) ;
                        // EXTRA_OUTPUT makes the camera save to takePhotoPath. That is why the
                        // request-16 result ignores the returned Intent.
                        intent.putExtra( MediaStore.EXTRA_OUTPUT , Uri.fromFile( new File( takePhotoPath ) ) ) ;
                        startActivityForResult( intent , 16 ) ;
                        dialog.dismiss() ;
                    }
                } );
                dialog.setAlbumListener( new View.OnClickListener() {

                    @Override
                    public void onClick ( View v ) {
                        Intent pickIntent = new Intent( Intent.ACTION_PICK , null ) ;
                        pickIntent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI , "image/*" ) ;
                        startActivityForResult( pickIntent , 17 ) ;
                        dialog.dismiss() ;
                    }
                } );
                dialog.setCancelModifyListener( new View.OnClickListener() {

                    @Override
                    public void onClick ( View v ) {
                        dialog.dismiss() ;
                    }
                } );
                dialog.show() ;
            }
        } );
    }

    private void checkAllPayTypes () {
        // Alipay is not in this list, so it is never hidden and can always serve as the fallback
        // tab.
        int[] typeIds = { ResourceLookup.Id.cyRechargetabRbBankcard , ResourceLookup.Id.cyRechargetabRbCreditcard , ResourceLookup.Id.cyRechargetabRbPhonecard ,
                ResourceLookup.Id.cyRechargetabRbWeixin , ResourceLookup.Id.cyRechargetabRbPaypal } ;
        for ( int i = 0 ; i < typeIds.length ; i++ ) {
            hidePayTabIfDisabled( typeIds[ i ] ) ;
        }
    }

    private void hidePayTabIfDisabled (int tabResId ) {
        // Starts as true, so an id that matches none of the branches below keeps its tab visible.
        boolean tabEnabled = true ;
        if ( tabResId == ResourceLookup.Id.cyRechargetabRbBankcard || tabResId == ResourceLookup.Id.cyRechargetabRbCreditcard ) {
            tabEnabled = CoinCalculator.isPayTypeEnabled( 1 ) ;
        }
        else if ( tabResId == ResourceLookup.Id.cyRechargetabRbPhonecard ) {
            tabEnabled = CoinCalculator.isPayTypeEnabled( 104 ) ;
        }
        else if ( tabResId == ResourceLookup.Id.cyRechargetabRbWeixin ) {
            // The WeChat tab stays visible if any one of these five pay type codes is enabled.
            tabEnabled = CoinCalculator.isPayTypeEnabled( 3 )
                    || CoinCalculator.isPayTypeEnabled( 13 )
                    || CoinCalculator.isPayTypeEnabled( 8 )
                    || CoinCalculator.isPayTypeEnabled( 14 )
                    || CoinCalculator.isPayTypeEnabled( 16 ) ;
        }
        else if ( tabResId == ResourceLookup.Id.cyRechargetabRbPaypal ) {
            tabEnabled = CoinCalculator.isPayTypeEnabled( 6 ) ;
        }
        if ( !tabEnabled ) {
            View view = radioGroup.findViewById( tabResId ) ;
            if ( view != null ) {
                view.setVisibility( View.GONE ) ;
            }
            // Example: PayPal is selected and type 6 is disabled, so the PayPal button is set to
            // GONE and Alipay is checked. The listener then updates selectedTabId and shows
            // alipayFragment.
            if ( selectedTabId == tabResId ) {
                radioGroup.check( ResourceLookup.Id.cyRechargetabRbAlipay ) ;
            }
        }
    }

    /**
     * Maps the stored last-payment index 1 to 6 onto the tabs in the order Alipay, bank card,
     * credit card, phone card, WeChat, PayPal. For example, 4 gives the phone card tab, while 0, 7
     * or any other value gives Alipay.
     */
    private int tabIdForLastPayIndex ( int lastPayIndex ) {
        int tabResId = ResourceLookup.Id.cyRechargetabRbAlipay ; // 默认支付宝支付
        if ( lastPayIndex == 1 ) {
            tabResId = ResourceLookup.Id.cyRechargetabRbAlipay ;
        }
        else if ( lastPayIndex == 2 ) {
            tabResId = ResourceLookup.Id.cyRechargetabRbBankcard ;
        }
        else if ( lastPayIndex == 3 ) {
            tabResId = ResourceLookup.Id.cyRechargetabRbCreditcard ;
        }
        else if ( lastPayIndex == 4 ) {
            tabResId = ResourceLookup.Id.cyRechargetabRbPhonecard ;
        }
        else if ( lastPayIndex == 5 ) {
            tabResId = ResourceLookup.Id.cyRechargetabRbWeixin ;
        }
        else if ( lastPayIndex == 6 ) {
            tabResId = ResourceLookup.Id.cyRechargetabRbPaypal ;
        }
        return tabResId ;
    }

    private void showPayTab (int tabResId ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction() ;
        // Every fragment is hidden first, so at most one is visible afterwards. An id that matches
        // no branch leaves all six hidden.
        transaction.hide( alipayFragment ).hide( bankCardFragment ).hide( creditCardFragment )
                .hide( phoneCardFragment ).hide( weixinFragment ).hide( paypalFragment ) ;
        if ( tabResId == ResourceLookup.Id.cyRechargetabRbAlipay ) {
            transaction.show( alipayFragment ) ;
        }
        else if ( tabResId == ResourceLookup.Id.cyRechargetabRbBankcard ) {
            transaction.show( bankCardFragment ) ;
        }
        else if ( tabResId == ResourceLookup.Id.cyRechargetabRbCreditcard ) {
            transaction.show( creditCardFragment ) ;
        }
        else if ( tabResId == ResourceLookup.Id.cyRechargetabRbPhonecard ) {
            transaction.show( phoneCardFragment ) ;
        }
        else if ( tabResId == ResourceLookup.Id.cyRechargetabRbWeixin ) {
            transaction.show( weixinFragment ) ;
        }
        else if ( tabResId == ResourceLookup.Id.cyRechargetabRbPaypal ) {
            transaction.show( paypalFragment ) ;
        }
        transaction.commitAllowingStateLoss() ;
    }

    // 修改图像
    @Override
    public void onActivityResult (int requestCode , int resultCode , Intent data ) {
        super.onActivityResult( requestCode , resultCode , data ) ;
        // Any result other than RESULT_OK is ignored, so a cancelled camera, album or crop leaves
        // the avatar unchanged.
        if ( resultCode == RESULT_OK ) {
            if ( requestCode == 16 ) {// 来自相机获取的图片，需要剪切
                Uri cameraUri = Uri.fromFile( new File( takePhotoPath ) ) ;
                cropImage( cameraUri ) ;
            }
            else if ( requestCode == 18 ) {
                sendEmptyBackgroundMessage( 1 ) ;
            }
            else if ( requestCode == 17 && data != null ) {
                cropImage( data.getData() ) ;
            }
        }
    }

    // 剪切图像
    private void cropImage ( Uri uri ) {
        // The crop output is a 1:1 image of 150 by 150. With return-data false, the image is
        // written to the EXTRA_OUTPUT file rather than returned in the Intent.
        Intent intent = new Intent( "com.android.camera.action.CROP" ) ;
        intent.setDataAndType( uri , "image/*" ) ;
        intent.putExtra( "crop" , "true" ) ;
        // aspectX aspectY 是宽高的比例
        intent.putExtra( "aspectX" , 1 ) ;
        intent.putExtra( "aspectY" , 1 ) ;
        // outputX outputY 是裁剪图片宽高
        intent.putExtra( "outputX" , 150 ) ;
        intent.putExtra( "outputY" , 150 ) ;
        intent.putExtra( "return-data" , false ) ;
        String userid = UserCache.getUserId() ;
        // The crop target is the same per-user icon path that handleBackgroundMessage later reads
        // for the upload, so both must resolve the same user id.
        String imgPath = UserFileStore.getUserIconPath( userid ) ;
        intent.putExtra( MediaStore.EXTRA_OUTPUT , Uri.parse( "file://" + imgPath ) ) ;
        startActivityForResult( intent , 18 ) ;
    }

    // 更新用户信息
    private void refreshUserInfo () {
        if ( UserCache.isLoggedIn() ) {
            User user = UserCache.getCurrentUser() ;
            userNameView.setText( getString( ResourceLookup.Str.cyAccount ) + user.getUserName() ) ;
            coinNumView.setText( getString( ResourceLookup.Str.cyCCoinBalance , user.getCoinNumStr() ) ) ;
        }
        else {
            userNameView.setText( getString( ResourceLookup.Str.cyYouHasNotLogin ) ) ;
            coinNumView.setText( getString( ResourceLookup.Str.cyCCoinBalance , "0" ) ) ;
        }
        // The avatar is only touched when a user is logged in and has a non-empty head URL.
        // Otherwise avatarView keeps whatever image it already had.
        exchangeRatioView.setText( getString( ResourceLookup.Str.cyCCoinRatio ) ) ;
        if ( UserCache.isLoggedIn() && !TextUtils.isEmpty( UserCache.getUserHeadUrl() ) ) {
            String headUrl = UserCache.getUserHeadUrl() ;
            // The key combines the URL and the user id. The same key is set as the view's tag, so
            // onImageLoaded can find this view again when the image arrives later.
            String key = headUrl + "-" + UserCache.getUserId() ;
            String savePath = CachePaths.imageCacheDir + SdkUtils.getFileNameFromUrl( headUrl ) ;
            avatarView.setTag( key ) ;
            Bitmap bitmap = imageLoader.loadImage( activity , key , headUrl , savePath , this ) ;
            // A null result means the image is not available yet. The placeholder is shown until
            // the loader calls onImageLoaded with the bitmap.
            if ( bitmap == null ) {
                avatarView.setImageResource( ResourceLookup.Drawable.cyPersonPhoto ) ;
            }
            else {
                avatarView.setImageBitmap( SdkUtils.toRoundBitmap( bitmap ) ) ;
            }
        }
    }

    @Override
    public void setupActions (ArrayList<String> actions ) {
        super.setupActions( actions ) ;
        // Adds the user-info-change action to the list from the base class, so this activity's
        // handleBroadcast receives it. That includes the broadcast this activity sends itself
        // after an upload succeeds.
        actions.add( "com.zenlanor.sdk.action_user_info_change" ) ;
    }

    @Override
    public void handleBroadcast (Context context , Intent intent ) {
        super.handleBroadcast( context , intent ) ;
        String action = intent.getAction() ;
        if ( "com.zenlanor.sdk.action_user_info_change".equals( action ) ) {
            refreshUserInfo() ;
        }
    }

    @Override
    public void handleUiMessage (Message msg ) {
        super.handleUiMessage( msg ) ;
        switch ( msg.what ) {
            case 1:// 显示进度
                // The dialog is created on the first upload and reused for later ones. Message 1
                // is the only place it is created.
                if ( progressDialog == null ) {
                    progressDialog = new ProgressDialog( this ) ;
                }
                progressDialog.setMessage( getString( ResourceLookup.Str.cyHeadIconUploading ) ) ;
                progressDialog.show() ;
                break ;
            case 2:// 头像上传成功
                // The cached user gets the new head URL before the broadcast. The broadcast then
                // makes refreshUserInfo build a new key and load the new avatar.
                if ( msg.obj != null && msg.obj instanceof String ) {
                    String headUrl = (String) msg.obj ;
                    User user = UserCache.getCurrentUser() ;
                    if ( user != null ) {
                        user.setUserHeadUrl( headUrl ) ;
                        UserCache.setCurrentUser( user ) ;
                    }
                }
                ToastUtils.show( getString( ResourceLookup.Str.cyHeadIconUploadSuccess ) ) ;
                sendBroadcast( new Intent( "com.zenlanor.sdk.action_user_info_change" ) ) ;
                dismissProgressDialog() ;
                break ;
            // 上传头像失败
            case 3:
                dismissProgressDialog() ;
                // A non-empty message from the server is shown as is. A null obj, which comes from
                // an exception, a missing user or a response with no message, falls back to the
                // generic failure text.
                if ( msg.obj != null && msg.obj instanceof String && !TextUtils.isEmpty( (String) msg.obj ) ) {
                    ToastUtils.show( (String) msg.obj ) ;
                }
                else {
                    ToastUtils.show( getString( ResourceLookup.Str.cyHeadIconUploadFailed ) ) ;
                }
                break ;
        }
    }

    @Override
    public void handleBackgroundMessage (Message msg ) {
        super.handleBackgroundMessage( msg ) ;
        switch ( msg.what ) {
            case 1:
                // The progress dialog is requested first, so it also appears briefly when there is
                // no user and the handler goes straight to message 3.
                sendEmptyUiMessage( 1 ) ;
                User user = UserCache.getCurrentUser() ;
                if ( user != null && !TextUtils.isEmpty( user.getUserId() ) ) {
                    String imgPath = UserFileStore.getUserIconPath( user.getUserId() ) ;
                    Message message = new Message() ;
                    try {
                        AvatarUploader task = new AvatarUploader() ;
                        AvatarUploader.AvatarUploadResult response = task.upload( user.getUserId() , new File( imgPath ) ) ;
                        // Success needs all three conditions: a non-null response, isSuccess true
                        // and code 1. The return skips the shared failure path below.
                        if ( response != null && response.isSuccess() && response.getCode() == 1 ) {
                            message.what = 2 ;
                            message.obj = response.getHeadUrl() ;
                            sendUiMessage( message ) ;
                            return ;
                        }
                        else if ( response != null && !TextUtils.isEmpty( response.getMessage() ) ) {
                            // The server's message is kept as obj, so the failure toast can show
                            // it instead of the generic text.
                            message.obj = response.getMessage() ;
                        }
                    }
                    catch ( Exception e ) {
                        e.printStackTrace() ;
                    }
                    // Both a failed response and a caught exception reach this point and report
                    // message 3.
                    message.what = 3 ;
                    sendUiMessage( message ) ;
                }
                else {
                    sendEmptyUiMessage( 3 ) ;
                }
                break ;
        }
    }

    @Override
    protected boolean isReturnToMainAfterLogin() {
        return false ;
    }

    private void dismissProgressDialog () {
        // The null check covers dismissal before any progress message has created the dialog.
        if ( progressDialog != null ) {
            progressDialog.dismiss() ;
        }
    }

    @Override
    public void onImageLoaded (Bitmap bitmap , String key ) {
        // The lookup is by tag, so a bitmap that arrives after the avatar's tag has changed to a
        // newer key finds no view and is dropped.
        View view = getWindow().getDecorView().findViewWithTag( key ) ;
        if ( view == null || isFinishing() || !( view instanceof ImageView ) ) {
            return ;
        }
        ImageView iv = (ImageView) view ;
        // A null bitmap leaves the placeholder in place. A loaded bitmap is rounded the same way
        // as the synchronous path in refreshUserInfo.
        if ( bitmap != null ) {
            iv.setImageBitmap( SdkUtils.toRoundBitmap( bitmap ) ) ;
        }
    }
}
