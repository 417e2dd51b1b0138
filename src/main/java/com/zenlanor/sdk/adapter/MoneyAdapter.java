/*
 * Grid adapter for recharge amounts. Each cell shows one amount from an int array with a unit
 * label. For units other than 1 it also shows the coin count that CoinCalculator gives for the pay
 * type. One position can be marked selected and is drawn white and bold on a highlighted
 * background, while the others are gray on a bordered background.
 */
package com.zenlanor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.pay.CoinCalculator;
import com.zenlanor.sdk.base.SdkAdapterBase;
import com.zenlanor.sdk.resource.ResourceLookup;

public class MoneyAdapter extends SdkAdapterBase {

    private LayoutInflater inflater;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private int[] moneys;
    /**
     * Unit 1 shows the coin label with no conversion. Any other value gets the currency label and
     * a computed coin count.
     */
    private int unit = 0;
    private int payType;

    public MoneyAdapter(Context context, int[] moneys, int unit, int payType) {
        super(context);
        this.moneys = moneys;
        this.unit = unit;
        this.payType = payType;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setMoneys(int[] moneys) {
        // Doesn't refresh the list. Callers need notifyDataSetChanged for the new amounts to
        // appear.
        this.moneys = moneys;
    }

    @Override
    public int getCount() {
        // A null array yields an empty list rather than an exception.
        return moneys != null ? moneys.length : 0;
    }

    public String formatMoney(int position) {
        return String.valueOf(moneys[position]);
    }
    
    @Override
    public Object getItem(int position) {
        // Items are the amounts as decimal strings, so 30 becomes "30".
        return formatMoney(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are inflated once and their child views kept in a ViewHolder tag, so recycled
            // cells skip findViewById.
            convertView = inflater.inflate(ResourceLookup.Layout.cyCardMoneyCell, null);
            holder = new ViewHolder();
            holder.amountView = (TextView) convertView.findViewById(ResourceLookup.Id.cyCardMoneyTv);
            holder.coinView = (TextView) convertView.findViewById(ResourceLookup.Id.cyCardMoneyTvTips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (unit == 1) {
            //充值单位为金币，不用计算
            holder.amountView.setText(String.valueOf(moneys[position]) + context.getString(ResourceLookup.Str.cyCoinName));
            holder.coinView.setText("");
            holder.coinView.setVisibility(View.GONE);

        } else {
            //充值单位为人民币，需要进行换算
            holder.amountView.setText(String.valueOf(moneys[position]) + context.getString(ResourceLookup.Str.cyRechegeRmb));

            // The coin count is hidden when it is zero or negative, leaving just the amount.
            int coinNum = CoinCalculator.calculate(payType, moneys[position]);
            holder.coinView.setText(String.valueOf(coinNum));
            if (coinNum > 0) {
                holder.coinView.setVisibility(View.VISIBLE);
            } else {
                holder.coinView.setVisibility(View.GONE);
            }
            
        }
        
        
        // Both branches set colour, weight and background, so a recycled cell never keeps the
        // previous cell's highlight.
        if (position == selectedPosition) {
            holder.amountView.setTextColor(context.getResources().getColor(ResourceLookup.Color.cyCommonWhite));
            holder.amountView.getPaint().setFakeBoldText(true);
            holder.amountView.setBackgroundResource(ResourceLookup.Drawable.cyMoneyGridItemSelectedBg);
        } else {
            holder.amountView.setTextColor(context.getResources().getColor(ResourceLookup.Color.cyCommonGrayLighter));
            holder.amountView.getPaint().setFakeBoldText(false);
            holder.amountView.setBackgroundResource(ResourceLookup.Drawable.cyButtonBorderGray);
        }

        return convertView;
    }

    /**
     * Like setMoneys, this doesn't redraw. The new highlight shows after the list is refreshed.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    class ViewHolder {
        TextView amountView;
        TextView coinView;
    }
}
