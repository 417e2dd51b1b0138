/*
 * Holds the title-bar styling that SyfPayActivity applies: the title's text, size and colour, the
 * back button image, the bar's background resource and the bar's height in dp. It is meant to
 * travel as a Serializable Intent extra. The bitmap field is transient, so after that trip it is
 * null and only the back button resource ID survives. Every member is a plain getter or setter
 * with no checks, and unset numeric fields stay zero.
 */
package com.melvetec.wappay.wap;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BarStyleInfo implements Serializable {
   
   /**
    * Fixed so that serialized instances still match this class when its fields change.
    */
   private static final long serialVersionUID = -1975980218009059628L;
   /**
    * 标题内容
    */
   private String titleContent;
   /**
    * 标题字号
    */
   private float  titleSize;
   /**
    * 标题字体颜色
    */
   private int    titleColor;
   /**
    * 返回按钮资源ID
    */
   private int    backResId;
   /**
    * 返回按钮bitmap（Bitmap 不可序列化，不随 Intent 传递，传递时请用 backResId）
    */
   private transient Bitmap backBitmap;
   /**
    * 标题内容
    * @return
    */
   public String getTitleContent() {
      return titleContent;
   }
   
   /**
    * 标题内容
    * @param titleContent
    */
   public void setTitleContent(String titleContent) {
      this.titleContent = titleContent;
   }
   
   public float getTitleSize() {
      return titleSize;
   }
   
   public void setTitleSize(float titleSize) {
      this.titleSize = titleSize;
   }
   
   /**
    * 标题颜色
    * @return
    */
   public int getTitleColor() {
      return titleColor;
   }
   
   /**
    * 标题颜色
    * @param titleColor
    */
   public void setTitleColor(int titleColor) {
      this.titleColor = titleColor;
   }
   
   /**
    * 返回按钮资源ID
    * @return
    */
   public int getBackResId() {
      return backResId;
   }
   
   /**
    * 返回按钮资源ID
    * @param backResId
    */
   public void setBackResId(int backResId) {
      this.backResId = backResId;
   }
   
   /**
    * 返回按钮Bitmap 
    * @return
    */
   public Bitmap getBackBitmap() {
      return backBitmap;
   }
   
   /**
    * 返回按钮Bitmap
    * @param backBitmap
    */
   public void setBackBitmap(Bitmap backBitmap) {
      this.backBitmap = backBitmap;
   }
   
   public int getLayoutHeightDP() {
      return layoutHeightDP;
   }
   
   public void setLayoutHeightDP(int layoutHeightDP) {
      this.layoutHeightDP = layoutHeightDP;
   }
   
   /**
    * Height of the title bar in dp, which SyfPayActivity converts to pixels and applies only when
    * it is greater than zero.
    */
   private int layoutHeightDP;
   
   public int getBarBackgroundResId() {
      return barBackgroundResId;
   }

   public void setBarBackgroundResId(int barBackgroundResId) {
      this.barBackgroundResId = barBackgroundResId;
   }

   /**
    * Drawable resource for the title bar background, which SyfPayActivity applies only when it is
    * greater than zero, so zero keeps the layout's own background.
    */
   private int barBackgroundResId;
   
}
