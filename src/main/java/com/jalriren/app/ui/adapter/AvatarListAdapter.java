package com.jalriren.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.dao.ChatMessageDao;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.PersonInfo;
import com.jalriren.app.ui.view.MyGridView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalriren.app.util.BitmapUtils;
import com.jalriren.app.util.GlideUtils;
import com.jalriren.app.util.LegacyHelper;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 老人列表适配器
 */
@SuppressLint("NewApi")
public class AvatarListAdapter extends BaseAdapter {

    private Context context;

    private List<OldPersonInfo> items;

    private LayoutInflater inflater;

    private ChatMessageDao mDao;

    /**
     * gridView is accepted but not stored.
     */
    public AvatarListAdapter(ArrayList<OldPersonInfo> items, Context context,
                             MyGridView gridView, ChatMessageDao chatMessageDao) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        new LegacyHelper();

        mDao = chatMessageDao;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // 获得容器
            view = inflater.inflate(R.layout.layout_avatarlist_item, null);

            // 初始化组件
            holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.avatarNmaeText);
            holder.avatar = view.findViewById(R.id.avatar);
            ImageView mIcon = view.findViewById(R.id.icon);
            holder.badge = view.findViewById(R.id.badge);

            view.setTag(holder);
        }
        else {
            // 取出holder
            holder = (ViewHolder) view.getTag();
        }

        final OldPersonInfo item = items.get(position);
        holder.nameText.setText(item.getRemark());

        // An entry for this username in the application's new-message map shows the badge.
        if (!StringUtils.isEmpty(((BaseApplication) context.getApplicationContext()).settings.get(item.getUsername()))) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }

        // 未读数量大于0时显示红点
        PersonInfo user = BaseApplication.getInstance().userSession;
        // The unread count is queried on every bind of the row. It sets the badge last, so this
        // result decides the final visibility.
        int count = mDao.countUnreadNotifications(item.getUsername(), user.getFullPhone(context));
        if (count > 0) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }

        // 获取头像
        final boolean admin = item.isAdmin();
        String url = item.getSex();
        final RoundedImageView avatarImage = holder.avatar;

        // With no image value, the bundled default avatar is shown. Non-admin entries get it
        // through processDrawable, and admins get the plain resource.
        if (StringUtils.isEmpty(url)) {
            if(!admin){
                avatarImage.setImageBitmap(BitmapUtils.processDrawable(context.getResources().getDrawable(R.drawable.img_avatar)));
            }else{
                avatarImage.setImageResource(R.drawable.img_avatar);
            }
        } else {
            // The default avatar is used both while loading and when loading fails.
            GlideUtils.with(context).asBitmap().load(url)
                    .error(R.drawable.img_avatar).placeholder(R.drawable.img_avatar)
                    .into(new BitmapImageViewTarget(avatarImage) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            // A null bitmap is only logged, so the image view keeps whatever it
                            // showed before.
                            if (bitmap == null) {
                                Logger2.error("获取到图片为空");
                            } else {
                                // This is the same rule as the default path: non-admin avatars are
                                // processed, and admin avatars are shown as loaded.
                                if (!admin) {
                                    bitmap = BitmapUtils.processBitmap(bitmap);
                                }
                                avatarImage.setImageBitmap(bitmap);
                            }
                        }
                    });
        }

        return view;
    }

    class ViewHolder {
        TextView nameText;
        RoundedImageView avatar;
        ImageView badge;
    }
}
