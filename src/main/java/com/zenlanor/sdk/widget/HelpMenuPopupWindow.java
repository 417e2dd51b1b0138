/*
 * Shows a popup list of menu rows, each a title with an icon taken from two parallel lists at the
 * same index. The constructor inflates the content layout and sets it on the window, then attaches
 * an adapter and the caller's click listener. That order matters because the second step needs the
 * list view found by the first. When the base class asks for layout, the popup is placed relative
 * to the anchor rectangle using the list's own measured width.
 */
package com.zenlanor.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.sdk.resource.ResourceLookup;
import com.zenlanor.sdk.resource.SdkUtils;

import java.util.ArrayList;

public class HelpMenuPopupWindow extends AbsPopupWindow {

    private Context mContext;
    private ListView mListView;
    private ArrayList<String> mTitles;
    private ArrayList<Integer> mIcons;
    private AdapterView.OnItemClickListener mListener;

    public HelpMenuPopupWindow(Context context, ArrayList<String> titles, ArrayList<Integer> icons, AdapterView.OnItemClickListener listener) {
        super(context);
        mContext = context;
        mTitles = titles;
        mIcons = icons;
        mListener = listener;
        initView();
        onViewFinded();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(
                ResourceLookup.Layout.cyHelpmenuPopupwindow, null);
        mListView = (ListView) view
                .findViewById(ResourceLookup.Id.cyLvHelpmenu);
        setContentView(view);
    }

    private void onViewFinded() {
        mListView.setAdapter(new MyAdapter());
        // The caller's listener receives the clicked position, which indexes both mTitles and
        // mIcons.
        mListView.setOnItemClickListener(mListener);
    }

    @Override
    protected void populateActionItems(ArrayList<ActionItem> actionItems) {

    }

    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) { 
        // The vertical spec is the anchor's bottom edge raised by 5 dp, converted to pixels for
        // the device density.
        setWidgetSpecs(anchorRect.bottom - SdkUtils.dpToPx(mContext, 5.0F), false);
        // Measuring with an UNSPECIFIED spec lets the list report its natural width, which the
        // next line reads.
        mListView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int listWidth = mListView.getMeasuredWidth();
        // Example: an anchor right edge at 1000 px and a 300 px wide list give x = 700, so a popup
        // starting at x ends level with the anchor's right edge.
        int x = anchorRect.right - listWidth;
        setWidgetSpecsX(x);
    }

    @Override
    protected void showArrow() {

    }

    @Override
    protected void prepareAnimationStyle() {

    }

    @Override
    protected void onShow() {

    }

    @Override
    protected void onDismiss() {

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the titles alone, but getView also indexes mIcons at each
            // position, so the icon list needs at least as many entries as the titles list.
            return mTitles.size();
        }

        @Override
        public String getItem(int position) {
            return mTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // A new row is inflated and its views cached in a Holder tag only once; recycled rows
            // reuse that Holder instead of looking the views up again.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(
                        ResourceLookup.Layout.cyHelpmenuItem, null);
                holder.name = (TextView) convertView
                        .findViewById(ResourceLookup.Id.cyTvMenuname);
                holder.icon = (ImageView) convertView
                        .findViewById(ResourceLookup.Id.cyIvHelpmenuIcon);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.name.setText(mTitles.get(position));
            // The icon is applied as the view's background, not as its image source.
            holder.icon.setBackgroundResource(mIcons.get(position));

            return convertView;
        }

    }

    class Holder {
        TextView name;
        ImageView icon;
    }

}
