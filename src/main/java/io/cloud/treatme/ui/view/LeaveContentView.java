/*
 * Builds a message-template panel in code: a rounded, bordered box holding a row of equal-width
 * emoji images, a thin divider and a list of text templates, with a small triangle view below the
 * box. Tapping a template passes its text to the registered OnItemSelected listener, and tapping
 * an emoji passes a tag built from the current index and that emoji's position.
 * setLeaveMsgContents swaps in a new emoji set and template list. setHight fixes the box height
 * and rebuilds the triangle at a tenth of it. The triangle's tip sits under slot index out of
 * total equal slots across the width.
 */
package io.cloud.treatme.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.cloud.treatme.R;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * 留言模板
 */
public class LeaveContentView extends LinearLayout {

    private Context mContext;
    /**
     * Pixel multiplier for every size here. The default of 2 is read during construction, so
     * setDensity called later only changes the margins computed in setHight.
     */
    private float density = 2f;

    /**
     * Box height from setHight. It stays 0 until then, so the triangle first created in the
     * constructor has zero height.
     */
    private int mHeight;

    private TriangleView triangleView;
    private LinearLayout emojiContainer;
    private ListView contentList;
    private LinearLayout rootView;

    private ArrayList<ImageView> emojis = new ArrayList<>();
    private ContentAdapter adapter;
    private ArrayList<String> contents = new ArrayList<>();
    /**
     * One-based slot the triangle points at, and the first number in emoji tags;
     * setLeaveMsgContents replaces it.
     */
    private int index = 1;
    /**
     * Number of equal slots that the triangle view's width is split into.
     */
    private int total = 4;

    public LeaveContentView(Context context) {
        this(context, null);
    }

    public LeaveContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
        // The box is added before the triangle so that, in this vertical layout, the triangle
        // hangs below it.
        createRootView();
        createTriangleView();
    }

    private void createRootView() {
        rootView = new LinearLayout(mContext);
        rootView.setOrientation(VERTICAL);
        LayoutParams rootParams = new LayoutParams(-1, -2);
        int strokeWidth = (int) (1 * density);
        int roundRadius = (int) (12 * density);
        int strokeColor = Color.parseColor("#BBBBBB");
        int fillColor = Color.parseColor("#FFFFFF");
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        rootView.setBackgroundDrawable(gd);
        createEmojiView(rootView);
        createDivider(rootView);
        createContentList(rootView);
        addView(rootView, rootParams);
        // Children go in as emoji row, divider, list, which is their top-to-bottom order. initData
        // must come after createContentList because it sets the adapter on contentList.
        initData();
    }

    private void initData() {
        adapter = new ContentAdapter();
        contentList.setAdapter(adapter);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemSelected != null) {
                    // position indexes contents directly because the adapter's rows map one-to-one
                    // onto that list.
                    onItemSelected.onItemSelected(contents.get(position));
                }
            }
        });
    }

    private void createEmojiView(LinearLayout view) {
        emojiContainer = new LinearLayout(mContext);
        emojiContainer.setOrientation(HORIZONTAL);
        LayoutParams emojiParams = new LayoutParams(-1, -2);
        emojiParams.bottomMargin = (int) (12 * density);
        emojiParams.topMargin = (int) (12 * density);
        createEmojis(emojiContainer, new int[]{R.drawable.icon_thanks,R.drawable.icon_seek,R.drawable.icon_praise,R.drawable.icon_amuse});
        view.addView(emojiContainer, emojiParams);
    }

    private void createEmojis(LinearLayout emojiContainer, int[] imgIds) {
        // Zero width with weight 1 gives every emoji an equal share of the row's width; all images
        // share this one LayoutParams.
        LayoutParams emojiParams = new LayoutParams(0, -2, 1F);
        // Clearing the row before adding keeps each image's child position equal to its array
        // position, which the click handler reads through indexOfChild.
        emojiContainer.removeAllViews();
        emojis.clear();
        for (int x = 0; x < imgIds.length; x++) {
            GifImageView image = new GifImageView(mContext);
            image.setImageResource(imgIds[x]);
            image.setOnClickListener(imgOnClick);
            emojiContainer.addView(image, emojiParams);
            emojis.add(image);
        }
    }

    /**
     * Same as the resource-id version, but it takes ready drawables.
     */
    private void createEmojis(LinearLayout emojiContainer, Drawable[] drawables) {
        LayoutParams emojiParams = new LayoutParams(0, -2, 1F);
        emojiContainer.removeAllViews();
        emojis.clear();
        for (int x = 0; x < drawables.length; x++) {
            GifImageView image = new GifImageView(mContext);
            image.setImageDrawable(drawables[x]);
            image.setOnClickListener(imgOnClick);
            emojiContainer.addView(image, emojiParams);
            emojis.add(image);
        }
    }

    private void createDivider(LinearLayout rootview) {
        View view = new View(mContext);
        // The divider is one pixel tall whatever the density.
        LayoutParams otherParams = new LayoutParams(-1, 1);
        otherParams.bottomMargin = (int) (5 * density);
        otherParams.topMargin = (int) (5 * density);
        view.setBackgroundColor(Color.parseColor("#aaaaaa"));
        rootview.addView(view, otherParams);
    }

    private void createContentList(LinearLayout rootview) {
        contentList = new ListView(mContext);
        LayoutParams listParams = new LayoutParams(-1, -2);//LayoutParams.MATCH_PARENT  LayoutParams.WRAP_CONTENT
        listParams.leftMargin = (int) (12 * density);
        listParams.rightMargin = (int) (12 * density);
        listParams.bottomMargin = (int) (12 * density);
        rootview.addView(contentList, listParams);
    }

    private void createTriangleView() {
        // Removing the previous triangle first makes repeated setHight calls replace it rather
        // than stack another below the box.
        removeView(triangleView);
        triangleView = new TriangleView(mContext);
        // The triangle is a tenth of the box height, so a 600 px box gives a 60 px triangle.
        LayoutParams params = new LayoutParams(-1, mHeight / 10);
        addView(triangleView, params);
    }

    /**
     * Sets the box to an exact height with side margins of 12 × density, which is 24 px each at
     * the default density of 2, then rebuilds the triangle to match.
     */
    public void setHight(int height) {
        LayoutParams params = new LayoutParams(-1, -2);
        params.height = height;
        params.leftMargin = (int) (12 * density);
        params.rightMargin = (int) (12 * density);
        mHeight = height;
        rootView.setLayoutParams(params);
        createTriangleView();
    }

    /**
     * Replaces emojis and templates together. The strings are copied into this view's own list, so
     * later changes to the passed array do not show. index sets both the emoji tag prefix and the
     * triangle slot.
     */
    public void setLeaveMsgContents(int index, String[] contents, int[] imgIds) {
        this.index = index;
        createEmojis(emojiContainer, imgIds);
        this.contents.clear();
        for (String content : contents) {
            this.contents.add(content);
        }
        // Only the list needs notifying; the emoji row was already rebuilt directly.
        adapter.notifyDataSetChanged();
    }

    /**
     * Drawable counterpart of the resource-id version, with the same ordering and copying.
     */
    public void setLeaveMsgContents(int index, String[] contents, Drawable[] drawables) {
        this.index = index;
        createEmojis(emojiContainer, drawables);
        this.contents.clear();
        for (String content : contents) {
            this.contents.add(content);
        }
        adapter.notifyDataSetChanged();
    }

    private class ContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows inflate the layout and get a holder. Recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leavemsg_content, null);
                ViewHolder holder = new ViewHolder();
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv = (TextView) convertView.findViewById(R.id.msg_item1_content_tv);
            holder.tv.setText(contents.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView tv;
        }
    }

    private OnClickListener imgOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Position within the row counts from zero, so it is shifted by one in the tag. With
            // index 2, the third emoji gives "[emoji2_3]".
            int x = emojiContainer.indexOfChild(v);
            if (onItemSelected != null) {
                onItemSelected.onItemSelected("[emoji" + index + "_" + (x + 1) + "]");
            }
        }
    };

    public interface OnItemSelected {
        void onItemSelected(String content);
    }

    /**
     * Null until setOnItemSelected is called. Both click paths check it, so taps before then do
     * nothing.
     */
    private OnItemSelected onItemSelected;

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    /**
     * Draws a white triangle pointing down, with grey sides and its base along the top edge, so it
     * reads as a tail joined to the box above.
     */
    private class TriangleView extends View {
        public TriangleView(Context context) {
            this(context, null);
        }

        public TriangleView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            //画笔
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);

            paintLine.setColor(Color.parseColor("#BBBBBB"));
            paintLine.setAntiAlias(true);
            paintLine.setStrokeWidth(2);
            paintLine.setStyle(Paint.Style.STROKE);

            Math.sqrt(sideLength);
        }

        private Paint paint = new Paint();
        private Paint paintLine = new Paint();
        public float x;
        public float sideLength;

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawTriangle(canvas);
        }

        private void drawTriangle(Canvas canvas) {
            // Splits the width into total slots and centres the tip in slot index. With width 400
            // and total 4, slots are 100 wide, so index 3 puts x at 300 - 50 = 250.
            int singleWidth = getWidth() / total;
            int height = getHeight();
            if (index == 1) {
                x = index * singleWidth / 2;
            } else {
                x = index * singleWidth - singleWidth / 2;
            }
            //外切正方形的长度
            sideLength = height * 1.2f;
            Path path = new Path();
            // The base sits at y = -2, just above the view's top, so the fill meets the box border
            // with no gap.
            path.moveTo(x, height);
            path.lineTo(x - sideLength / 2, -2);
            path.lineTo(x + sideLength / 2, -2);
            path.lineTo(x, height);
            path.close();
            canvas.drawPath(path, paint);
            canvas.drawLine(x, height, x - sideLength / 2, -2, paintLine);
            canvas.drawLine(x, height, x + sideLength / 2, -2, paintLine);
            // The base is redrawn in white over the fill so no grey line crosses where the tail
            // joins the box. The grey is restored afterwards for the next draw.
            paintLine.setColor(Color.WHITE);
            canvas.drawLine(x - sideLength / 2, -2, x + sideLength / 2, -2, paintLine);
            paintLine.setColor(Color.parseColor("#BBBBBB"));
            postInvalidate();
        }
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }
}
