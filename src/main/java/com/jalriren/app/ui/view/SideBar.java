/*
 * Draws a vertical strip of index letters, by default a star, A to Z and #, and turns finger moves
 * over it into letter picks for a listener. onDraw divides the height evenly into itemHeight per
 * letter and paints onto an offscreen bitmap, marking the focused row with a scaled index image
 * and white text. onTouchEvent divides the touch Y by the same itemHeight, so mapping relies on a
 * draw having run. In-range moves update currentLetter and focus and call onLetterChanged; lifting
 * reports through onTouchUp.
 */
package com.jalriren.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalriren.app.R;
import com.jalriren.app.util.BitmapUtils;
import com.jalriren.app.util.DensityUtils;
import com.jalriren.app.util.StringUtils;

/**
 * 自定义的右侧联系人侧滑列表栏
 * 它的主要作用就是动态绘制侧滑字母列表，并处理侧滑触摸事件；
 */
public class SideBar extends View {
    /**
     * 当前字母
     */
    private String currentLetter = "☆";
    public static final String TAG = SideBar.class.getName();
    /**
     * 显示内容
     */
    private String[] letters;
    //用于绘制右侧的字母，颜色等
    private Paint paint;
    private Context context;
    /**
     * Rebuilt on every draw; the previous one is recycled first, so only one is held.
     */
    private Bitmap bitmap;//背景图片
    /**
     * 字母触摸监听
     */
    private OnLetterTouchListener touchListener;

    private Bitmap indexBitmap = null;//字母索引图片

    //右侧列表每个字母的高度，用于判断触屏点的字母的位置（根据触屏的高度点/每个字母的高度=索引）
    private float itemHeight = -1;
    /**
     * 焦点字母在数组中的索引，绘制时在该位置显示索引背景图片.
     */
    private int focusIndex = 0;

    /**
     * 如果view对象是在代码中被创建，而非被XML定义，则使用该方法来创建.
     *
     * @param context 上下文
     */
    public SideBar(Context context) {
        super(context);
        // All three constructors run initView, so the default letters and index image exist before
        // any draw.
        initView(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    //获取字母在整体字母中的位置，找不到时返回当前焦点位置
    private int findLetterIndex(String letter) {
        // Only the argument is upper-cased, so "b" finds "B" at 2 but lowercase entries never
        // match; an empty or unknown letter returns focusIndex, leaving focus unchanged.
        int i = 0;
        if (!StringUtils.isEmpty(letter)) {
            for (String d : letters) {
                if (letter.toUpperCase().equals(d)) {
                    return i;
                }
                i++;
            }
        } else {
            return focusIndex;
        }
        return focusIndex;
    }

    /**
     * 初始化索引字符串数组.
     */
    public void initLetters() {
        // Twenty-eight entries; the star at index 0 matches the initial currentLetter and
        // focusIndex.
        String[] letterString = {"☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        letters = letterString;
    }

    public void initView(Context context) {
        this.context = context;
        initLetters();
        indexBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.scrolllter_index_text_s);
        indexBitmap = BitmapUtils.scale(indexBitmap, 1.2f);
    }

    public String getCurrentLetter() {
        return currentLetter;
    }



    /**
     * 绘制索引右侧的背景，字母等.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (letters != null) {
            // -1 marks the row height as not yet computed. It is set on each draw where it changes, by
            // integer division: 560 px / 28 letters = 20 px.
            if (itemHeight != getHeight() / letters.length) {
                //主要是根据字母的总个数和该view的总高度得出每个字母占有的高度
                itemHeight = getHeight() / letters.length;
            }
            // Built once; its colour is reset per letter in the loop below.
            if (paint == null) {
                paint = new Paint();
                //设置右侧src的字体大小
                paint.setTextSize(DensityUtils.dp2px(getContext(), 10));
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#000000"));
            }
            //先绘制到离屏bitmap上
            Canvas canv = new Canvas();
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            //创建bitmap，宽或高为0时使用默认尺寸
            if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
                if (getMeasuredWidth() == 0 && getMeasuredHeight() != 0) {
                    bitmap = Bitmap.createBitmap(DensityUtils.dp2px(context, 45), getMeasuredHeight(),
                            Bitmap.Config.ARGB_8888);
                } else if (getMeasuredWidth() != 0) {
                    bitmap = Bitmap.createBitmap(getMeasuredWidth(), DensityUtils.dp2px(context, 300),
                            Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(DensityUtils.dp2px(context, 45), DensityUtils.dp2px(context, 300),
                            Bitmap.Config.ARGB_8888);
                }
            } else {
                bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            }
            canv.setBitmap(bitmap);
            for (int i = 0; i < letters.length; i++) {
                // The image is centred and its bottom sits 15 px below the row bottom: itemHeight
                // 20, row 3 and an image 30 px tall put its top at 60 + 20 - 30 + 15 = 65.
                if (i == focusIndex) {
                    //indexBitmap为索引字母框图片
                    canv.drawBitmap(indexBitmap, getMeasuredWidth() / 2f - indexBitmap.getWidth() / 2,
                            (itemHeight * i) + itemHeight - indexBitmap.getHeight() + 15, paint);
                    paint.setColor(getResources().getColor(R.color.white));
                } else {
                    paint.setColor(Color.parseColor("#000000"));
                }
                // Letters are centred by measured width with the baseline 1 px under the row
                // bottom, 81 for row 3 at itemHeight 20.
                canv.drawText(letters[i], getMeasuredWidth() / 2f - paint.measureText(letters[i]) / 2,
                        (itemHeight * i) + itemHeight + 1, paint);
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
            super.onDraw(canvas);
        } else {
            return;
        }
    }

    //响应触摸事件，获取当前触摸位置对应的字母，并通知监听
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        boolean b = false;
        // With no listener or letters the down event is refused, so the rest of that gesture never
        // arrives.
        if (touchListener != null && letters != null) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    //重新设置背景透明
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    touchListener.onTouchUp(currentLetter);
                    invalidate();
                    b = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    /**
                     * 设置右侧列表当前点击的背景
                     */
                    setBackgroundResource(R.drawable.scollletter_sel);
                    invalidate();
                    b = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //索引数组中的哪一个
                    int currentIndex = (int) (event.getY() / itemHeight);
                    if (currentIndex >= 0 && currentIndex < letters.length) {
                        currentLetter = letters[currentIndex];
                        setFocusLetter(currentIndex);
                        // Fired on every in-range move, even when the row is unchanged.
                        touchListener.onLetterChanged(letters[currentIndex], currentIndex);
                    }
                    b = true;
                    break;
                default:
                    b = super.onTouchEvent(event);
                    break;
            }
        } else {
            b = false;
        }

        return b;
    }

    public void setCurrentLetter(String letter) {
        this.currentLetter = letter;
    }



    /**
     * No range check; an index outside the array leaves no row highlighted.
     */
    public void setFocusLetter(int index) {
        focusIndex = index;
        invalidate();
    }

    public void setFocusLetter(String letter) {
        focusIndex = findLetterIndex(letter);
        invalidate();
    }

    public void setOnLetterTouchListener(OnLetterTouchListener l) {
        this.touchListener = l;
    }

    /**
     * 重新设置右侧列表的内容.
     *
     * @param newContent 要显示的内容.
     */
    public void setShowString(String[] newContent) {
        // Neither redraws nor resets focusIndex; the new rows and their height apply on the next
        // draw.
        letters = newContent;
    }

    /**
     * 字母触摸监听：滑动到某个字母时onLetterChanged，抬起时onTouchUp
     */
    public interface OnLetterTouchListener {
        void onLetterChanged(String letter, int index);

        void onTouchUp(String letter);
    }
}
