package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.app.ui.activity.PhotoItemActivity;
import com.jalriren.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * 相册网格的适配器：按周分组(表头显示周标签)；编辑模式下点选照片，否则点开大图
 */
public class AlbumAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private final Context context;
    private final List<AlbumPhoto> items;
    private final TreeSet<Integer> selected = new TreeSet<Integer>();
    private boolean edit;

    public AlbumAdapter(Context context, List<AlbumPhoto> items, GridView gridView) {
        this.context = context;
        this.items = items;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClick(position);
            }
        });
    }

    private void onPhotoClick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (edit) {
            if (!selected.remove(position)) {
                selected.add(position);
            }
            notifyDataSetChanged();
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (AlbumPhoto item : items) {
            paths.add(item.getPath());
        }
        Intent intent = new Intent(context, PhotoItemActivity.class);
        intent.putStringArrayListExtra("list", paths);
        intent.putExtra("position", position);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 编辑(选择)模式；退出时清空已选 */
    public void setEditMode(boolean edit) {
        this.edit = edit;
        if (!edit) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    /** 已选照片的位置 */
    public Collection<Integer> getSelected() {
        return new ArrayList<Integer>(selected);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            ImageView photo = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec); // 正方形格子
                }
            };
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            CheckBox check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        ImageLoader.load((ImageView) cell.getChildAt(0), items.get(position).getPath(), 0);
        CheckBox check = (CheckBox) cell.getChildAt(1);
        check.setVisibility(edit ? View.VISIBLE : View.GONE);
        check.setChecked(selected.contains(position));
        return cell;
    }

    @Override
    public long getHeaderId(int position) {
        return items.get(position).getGroupId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) convertView;
        if (header == null) {
            header = new TextView(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            header.setPadding(padding, padding, padding, padding);
        }
        header.setText(items.get(position).getWeek());
        return header;
    }
}
