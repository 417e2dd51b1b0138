/*
 * Base fragment that shows the current user's name, coin balance, exchange ratio and round avatar,
 * and lets the user replace the avatar. Tapping the avatar opens a picker. A camera result
 * (request 256) or album result (257) goes to the system crop activity (258), and the cropped file
 * is uploaded on the background thread through background message 1. The background handler
 * answers with UI message 1 (show progress), then either 2 (success, carrying the new URL) or 3
 * (failure). Success updates the cached user and sends the user-info-change broadcast, which this
 * fragment also subscribes to, so updateUserInfo redraws the views.
 */
package com.zenlanor.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.framework.base.BaseWorkerFragment;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.CachePaths;
import com.zenlanor.sdk.dialog.PhotoPickerDialog;
import com.zenlanor.sdk.pay.PaySettings;
import com.zenlanor.sdk.request.AvatarUploader;
import com.zenlanor.sdk.resource.ImageLoader;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;
import com.zenlanor.sdk.resource.ToastUtils;
import com.zenlanor.session.UserCache;
import com.zenlanor.session.UserFileStore;
import com.zenlanor.pay.CoinCalculator;

import java.io.File;
import java.util.ArrayList;

/**
 * activity的公共父fragment
 */
public abstract class BaseSdkFragment extends BaseWorkerFragment implements ImageLoader.ImageLoadListener
{
    // 显示用户信息控件
    protected View userInfoLayout; // 用户信息整体layout
    /**
     * Its tag is set to the avatar load id in updateUserInfo, which is how onImageLoaded finds it
     * again.
     */
    protected ImageView headImage; // 头像
    protected TextView userNameText; // 用户名
    protected TextView coinNumText; // 余额
    protected TextView exchangeScaleText; // 兑换比例
    // 数据控件
    private ImageLoader imageLoader;
    /**
     * The camera writes its picture to this file and onActivityResult reads the same path back for
     * cropping, so both uses depend on this one value.
     */
    private String photoTempPath; // 照相获取图片临时保存路径
    /**
     * Created on the first upload and reused for later ones.
     */
    private ProgressDialog progressDialog; // 修改头像的等待dialog
    protected Activity activity;
    protected PaySettings paySettings;
    /**
     * True only when the key_input_money argument is positive: 0 gives false and 10 gives true.
     */
    protected boolean hasPresetMoney;// 是否有预设金额
    protected int inputMoney;
    protected int payTarget;
    protected int payType;
    public BaseSdkFragment()
    {
        // Built from the shared image cache directory, so every instance uses the same temporary
        // file name.
        photoTempPath = CachePaths.imageCacheDir + "take_photo_temp.jpg";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        imageLoader = new ImageLoader();
        // Arguments are required here, since the bundle is read without a null check. Missing keys
        // fall back to money 0, target 1 and type 2.
        Bundle args = getArguments();
        inputMoney = args.getInt("key_input_money", 0);
        payTarget = args.getInt("key_pay_target", 1);
        payType = args.getInt("key_pay_type", 2);
        // Pay settings are chosen by the pay type, so a different type argument changes which
        // settings subclasses see.
        paySettings = CoinCalculator.getPaySettings(payType);
        hasPresetMoney = (inputMoney > 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(getLayoutId(), null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // All five user-info views must be in the subclass layout. If any is missing, the fragment
        // fails with IllegalStateException before any listener is attached.
        userInfoLayout = view.findViewById(ResourceLookup.Id.cyLayoutUserInfo);
        headImage = (ImageView)view.findViewById(ResourceLookup.Id.cyUserHead);
        userNameText = (TextView)view.findViewById(ResourceLookup.Id.cyUserName);
        coinNumText = (TextView)view.findViewById(ResourceLookup.Id.cyCoinNum);
        exchangeScaleText = (TextView)view.findViewById(ResourceLookup.Id.cyExchangeScale);
        // 如果找不到显示用户信息的控件则抛出异常
        if (userInfoLayout == null || headImage == null || userNameText == null || coinNumText == null
                || exchangeScaleText == null)
        {
            throw new IllegalStateException("找不到用户信息相关控件id");
        }
        // 头像设置点击事件
        headImage.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A new dialog is built for each tap, and each option closes it after starting its
                // activity.
                final PhotoPickerDialog dialog = new PhotoPickerDialog(activity);
                
                dialog.setTakePhotoListener(new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT, the camera saves the full picture to photoTempPath
                        // instead of returning it in the result Intent. That is why the 256 result
                        // crops that file and ignores data.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoTempPath)));
                        startActivityForResult(intent, 256);
                        dialog.dismiss();
                    }
                });
                
                dialog.setAlbumListener(new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        // The album result (257) returns the chosen image's Uri in the result
                        // Intent's data.
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 257);
                        dialog.dismiss();
                    }
                });
                
                dialog.setCancelModifyListener(new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                
                dialog.show();
            }
        });
        // The views are filled at once; later changes arrive through the broadcast handled in
        // handleBroadcast.
        updateUserInfo();
    }
    
    /**
     * 更新用户信息
     */
    protected void updateUserInfo()
    {
        // Logged-out users see the not-logged-in text and a balance of "0".
        if (UserCache.isLoggedIn())
        {
            User user = UserCache.getCurrentUser();
            userNameText.setText(getString(ResourceLookup.Str.cyAccount) + user.getUserName());
            coinNumText.setText(getString(ResourceLookup.Str.cyCCoinBalance, user.getCoinNumStr()));
        }
        else
        {
            userNameText.setText(getString(ResourceLookup.Str.cyYouHasNotLogin));
            coinNumText.setText(getString(ResourceLookup.Str.cyCCoinBalance, "0"));
        }
        exchangeScaleText.setText(getString(ResourceLookup.Str.cyCCoinRatio));
        
        // The avatar is loaded only for a logged-in user with a non-empty head URL; otherwise
        // headImage keeps its current picture.
        if (UserCache.isLoggedIn() && !TextUtils.isEmpty(UserCache.getUserHeadUrl()))
        {
            String headUrl = UserCache.getUserHeadUrl();
            // The id joins the URL and the user id: head URL "h" and user "42" give "h-42". It
            // serves both as the view tag and as the loader key, so the callback can match the
            // view.
            String id = headUrl + "-" + UserCache.getUserId();
            String savePath = CachePaths.imageCacheDir + SdkUtils.getFileNameFromUrl(headUrl);
            headImage.setTag(id);
            // A non-null bitmap is shown at once, rounded. On null the default picture is shown,
            // and onImageLoaded, passed as the listener, may replace it later.
            Bitmap headBitmap = imageLoader.loadImage(getActivity(), id, headUrl, savePath, this);
            if (headBitmap == null)
            {
                headImage.setImageResource(ResourceLookup.Drawable.cyPersonPhoto);
            }
            else
            {
                headImage.setImageBitmap(SdkUtils.toRoundBitmap(headBitmap));
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            // Camera results crop the temp file, and crop results start the upload via background
            // message 1. Album results crop the returned Uri and are skipped when data is null.
            if (requestCode == 256)
            {
                // 拍照
                cropImage(Uri.fromFile(new File(photoTempPath)));
            }
            else if (requestCode == 258)
            {
                // 裁剪完毕的返回
                // 开始上传头像
                sendEmptyBackgroundMessage(1);
            }
            else if (requestCode == 257 && data != null)
            {
                // 从系统相册选择图片的返回
                cropImage(data.getData());
            }
        }
    }
    
    /**
     * 裁剪图片
     */
    private void cropImage(Uri sourceImgUri)
    {
        // Requests a square crop scaled to 150 by 150. With return-data false, the result is
        // written to the EXTRA_OUTPUT file instead of the Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceImgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", false);
        
        String userid = UserCache.getUserId();
        // The crop writes to the per-user icon path, the same path handleBackgroundMessage later
        // uploads, so these two lookups must agree.
        String imgPath = UserFileStore.getUserIconPath(userid);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + imgPath));
        
        startActivityForResult(intent, 258);
    }
    
    @Override
    public void setupActions(ArrayList<String> actions)
    {
        super.setupActions(actions);
        // Subscribes to the user-info-change action so that handleBroadcast receives it.
        actions.add("com.zenlanor.sdk.action_user_info_change");
    }
    
    @Override
    public void handleBroadcast(Context context, Intent intent)
    {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        if ("com.zenlanor.sdk.action_user_info_change".equals(action))
        {
            updateUserInfo();
        }
    }
    
    @Override
    public void handleUiMessage(Message msg)
    {
        super.handleUiMessage(msg);
        switch (msg.what)
        {
        case 1:
        {
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(getString(ResourceLookup.Str.cyHeadIconUploading));
            progressDialog.show();
            break;
        }
        case 2:
        {
            // Message 2 may carry the new head URL, which is written to the cached user and saved
            // back. Without a URL, the success toast and broadcast still happen.
            if (msg.obj != null && msg.obj instanceof String)
            {
                String headUrl = (String)msg.obj;
                User currentUser = UserCache.getCurrentUser();
                if (currentUser != null)
                {
                    currentUser.setUserHeadUrl(headUrl);
                    UserCache.setCurrentUser(currentUser);
                }
            }
            ToastUtils.show(getString(ResourceLookup.Str.cyHeadIconUploadSuccess));
            // The broadcast reaches this fragment too, so updateUserInfo reloads the avatar from
            // the new URL.
            getActivity().sendBroadcast(new Intent("com.zenlanor.sdk.action_user_info_change"));
            dismissProgress();
            break;
        }
        case 3:
        {
            dismissProgress();
            // A non-empty server message from the upload is shown as is; otherwise the generic
            // failure text is shown.
            if (msg.obj != null && msg.obj instanceof String && !TextUtils.isEmpty((String)msg.obj))
            {
                ToastUtils.show((String)msg.obj);
            }
            else
            {
                ToastUtils.show(getString(ResourceLookup.Str.cyHeadIconUploadFailed));
            }
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * 关闭进度界面
     */
    private void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
    
    @Override
    public void handleBackgroundMessage(Message msg)
    {
        super.handleBackgroundMessage(msg);
        switch (msg.what)
        {
        case 1:
        {
            sendEmptyUiMessage(1);
            User user = UserCache.getCurrentUser();
            // With no logged-in user or an empty id, nothing is uploaded, and a bare message 3
            // shows the generic failure text.
            if (user != null && !TextUtils.isEmpty(user.getUserId()))
            {
                String imgPath = UserFileStore.getUserIconPath(user.getUserId());
                Message message = new Message();
                try
                {
                    AvatarUploader task = new AvatarUploader();
                    // A blocking upload of the cropped file, run here on the background thread.
                    AvatarUploader.AvatarUploadResult response = task.upload(user.getUserId(), new File(imgPath));
                    // Success needs a non-null result, isSuccess and code 1. The break leaves the
                    // switch so the failure message below is not sent.
                    if (response != null && response.isSuccess() && response.getCode() == 1)
                    {
                        message.what = 2;
                        message.obj = response.getHeadUrl();
                        sendUiMessage(message);
                        break;
                    }
                    else if (response != null && !TextUtils.isEmpty(response.getMessage()))
                    {
                        // The server's message travels as obj to the failure case; an exception
                        // leaves obj null.
                        message.obj = response.getMessage();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Every non-success path ends here with message 3.
                message.what = 3;
                sendUiMessage(message);
            }
            else
            {
                sendEmptyUiMessage(3);
            }
            break;
        }
        default:
            break;
        }
    }
    
    @Override
    public void onImageLoaded(Bitmap bitmap, String id)
    {
        // A detached fragment ignores late image loads.
        if (getActivity() == null)
        {
            return;
        }
        // The view is found by tag. If headImage's tag has since changed to another id, no view
        // matches and the bitmap is dropped.
        View view = getActivity().getWindow().getDecorView().findViewWithTag(id);
        if (view != null && getActivity() != null && !getActivity().isFinishing() && view instanceof ImageView)
        {
            ImageView iv = (ImageView)view;
            if (bitmap != null)
            {
                iv.setImageBitmap(SdkUtils.toRoundBitmap(bitmap));
            }
        }
    }
    
    /**
     * 获取布局文件的id
     * 
     * @return 返回布局文件id
     */
    protected abstract int getLayoutId();
}
