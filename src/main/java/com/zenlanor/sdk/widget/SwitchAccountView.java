/*
 * Lists the accounts saved by UserFileStore, loaded once at construction, and lets the user pick
 * one or delete one. show records the current user name, refreshes the rows and makes the list
 * visible; hide turns off edit mode and removes the list from layout. A tap hides the list and
 * reports the chosen user. A long press toggles edit mode, in which delete buttons appear on every
 * row except the current user's. Deleting removes the user from the store and from the in-memory
 * list, redraws, then reports the removed user through OnAccountStateListener.
 */
package com.zenlanor.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.session.UserFileStore;
import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

import java.util.ArrayList;

public class SwitchAccountView extends ListView {

    private ArrayList<User> mUsers;
    private UserAdapter mUserAdapter;
    /**
     * Receives both selection and deletion events; when null, the list still updates but nothing
     * is reported.
     */
    private OnAccountStateListener mSelectListener;
    /**
     * Name of the signed-in account, set by show; the row whose user name equals it gets the mark
     * and, in edit mode, no delete button.
     */
    private String mCurrentUser;
    /**
     * True while delete buttons are shown; a long press toggles it and hide clears it.
     */
    private boolean mEditFlag;

    public static interface OnAccountStateListener {
        public void onSelected(User user);

        public void onDeleted(User user);
    }

    public SwitchAccountView(Context context) {
        super(context);
        init();
    }

    public SwitchAccountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public SwitchAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initData();
        initView();
    }
    
    private void initData() { 
        mUsers = UserFileStore.loadAllUsers();
    }

    private void initView(){
        // The adapter and listeners are installed only when loading returned a list; with null the
        // view stays empty.
        if (mUsers != null) {
            mUserAdapter = new UserAdapter();
            this.setAdapter(mUserAdapter);
            this.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Hiding first also resets edit mode, so the next show starts with delete
                    // buttons off.
                    hide();
                    if (mSelectListener != null) {
                        mSelectListener.onSelected(mUsers.get(position));
                    }
                }
            });
            this.setOnItemLongClickListener(new OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                        long id) { 
                    // Returning true consumes the long press, so the ordinary item click does not
                    // also fire and select the user.
                    mEditFlag = !mEditFlag;
                    mUserAdapter.notifyDataSetChanged();
                    return true;
                }
            });
        }
    }

    public void setListener(OnAccountStateListener onAccountSelectListener) {
        mSelectListener = onAccountSelectListener;
    }
    
    public void show(String currentUser) { 
        this.mCurrentUser = currentUser; 
        // Redrawing here makes the current-user mark follow the new name before the list appears.
        mUserAdapter.notifyDataSetChanged();
        setVisibility(View.VISIBLE);
    }
    
    public void hide() { 
        mEditFlag = false;
        setVisibility(View.GONE);
    }
    
    public boolean isShow() { 
        return getVisibility() == View.VISIBLE;
    }

    class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder cache;

            if (convertView == null) {
                convertView = View.inflate(getContext(), ResourceLookup.Layout.cySwitchAccountItem,
                        null);
                cache = new ViewHolder();
                cache.text = (TextView) convertView
                        .findViewById(ResourceLookup.Id.cyAllUserText);
                cache.delButton = (ImageButton) convertView
                        .findViewById(ResourceLookup.Id.cyAllUserDelButton);
                cache.userMark = (ImageView) convertView
                        .findViewById(ResourceLookup.Id.cyAllUserMark);
                convertView.setTag(cache);
            } else {
                cache = (ViewHolder) convertView.getTag();
            }
            cache.text.setText(mUsers.get(position).getUserName());
            
            // An empty or null current name marks no row.
            if (!TextUtils.isEmpty(mCurrentUser)
                    && mUsers.get(position).getUserName().equals(mCurrentUser)) {
                cache.userMark.setVisibility(View.VISIBLE);
            } else {
                cache.userMark.setVisibility(View.INVISIBLE);
            }
            // The row position is stored on the button for the shared click listener; because each
            // bind rewrites it, the tags stay correct after a delete shifts the rows.
            cache.delButton.setTag(position);
            cache.delButton.setOnClickListener(mOnDelClickListener);

            if (mEditFlag) {
                // INVISIBLE keeps the button's space, so the current user's row lines up with rows
                // that show a delete button.
                if (mUsers.get(position).getUserName().equals(mCurrentUser)) {
                    cache.delButton.setVisibility(View.INVISIBLE);
                } else {
                    cache.delButton.setVisibility(View.VISIBLE);
                }
                // Edit mode drops the text's left padding to 0 dp, while normal mode uses 9 dp.
                cache.text.setPadding(SdkUtils.dpToPx(getContext(), 0.0F), 0, 0, 0);
            } else {
                cache.delButton.setVisibility(View.GONE);
                cache.text.setPadding(SdkUtils.dpToPx(getContext(), 9.0F), 0, 0, 0);
            }
            return convertView;

        }

        /**
         * A single listener is shared by the delete buttons of all rows and finds its row through
         * the button's tag.
         */
        OnClickListener mOnDelClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj != null) {
                    int pos = (Integer) obj;
                    User delUser = mUsers.get(pos);
                    // The user is deleted from the store before the list removal. Example: with
                    // three users, deleting position 1 drops it from both, the former position 2
                    // becomes 1, and the redraw retags the buttons 0 and 1.
                    UserFileStore.deleteUser(delUser);
                    mUsers.remove(pos);
                    mUserAdapter.notifyDataSetChanged();
                    if (mSelectListener != null) {
                        // The listener gets the removed User only after the list has redrawn
                        // without it.
                        mSelectListener.onDeleted(delUser);
                    }
                }
            }
        };

        class ViewHolder {
            TextView text;
            ImageButton delButton;
            ImageView userMark;
        }
    }
}
