/*
 * Lists the class albums of the home-school platform, each row showing the album name, its photo
 * count and a cover image loaded through GlideUtils. Rows are reused through a ViewHolder kept as
 * the view tag. When operationAble is set at construction, each row shows a delete area. Taps on
 * that area go to the onClickListener registered with setOnClickListener, together with the row
 * position and the album. Otherwise the delete area is hidden. setList swaps in a new list and
 * triggers a redraw.
 */
package com.valvivo.kindergaten.jxgd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.WebAlbum;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;

import java.util.List;

/****
 * @ClassName: WebAlbumAdapter
 * @Description:家园通平台班级相册适配
 ****/
public class WebAlbumAdapter extends BaseAdapter {

    private final static String TAG = "ClassVideoMainAdapter";
    private Context context;
    private List<WebAlbum> list;
    private LayoutInflater mInflater;
    onClickListener onClickListener;

    private RequestManager glideRequest;

    /**
     * Fixed at construction; it decides for every row whether the delete area is shown and given a
     * click handler.
     */
    private boolean operationAble = false;
    private Bitmap bitmap = null;
    /**
     * Taken from AppServer when the adapter is built; getView fetches it again for as long as it
     * is still null.
     */
    private AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();

    public WebAlbumAdapter(Context context, List<WebAlbum> list, boolean operationAble) {
        this.context = context;
        this.list = list;
        this.operationAble = operationAble;
        mInflater = LayoutInflater.from(this.context);
    }

    public void setList(List<WebAlbum> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * This may be called after rows are bound, because each click handler reads this field when
     * tapped, not when bound.
     */
    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Declared final so the delete handler created below can capture this row's album.
        final WebAlbum webPhoto = list.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_web_album, null);
            viewHolder = new ViewHolder();
            viewHolder.photo_img = (ImageView) convertView.findViewById(R.id.show_imageview);
            viewHolder.photo_name = (TextView) convertView.findViewById(R.id.show_image_desc);
            viewHolder.photo_time = (TextView) convertView.findViewById(R.id.show_image_time);
            viewHolder.photo_delete = (RelativeLayout) convertView.findViewById(R.id.img_delete_video_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so the returned row keeps whatever it showed last.
        if (webPhoto != null) {
            if (accountInfo == null) accountInfo = AppServer.getInstance().getAccountInfo();
            if (!operationAble) {
                viewHolder.photo_delete.setVisibility(View.GONE);
            } else {
                viewHolder.photo_delete.setVisibility(View.VISIBLE);
                // A fresh handler is set on every bind, so a reused row reports its current
                // position and album, not the ones it was first built for.
                viewHolder.photo_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListener != null) {
                            onClickListener.deleteVideo(position, webPhoto);
                        }
                    }
                });
            }
            // A null name is shown as empty text.
            viewHolder.photo_name.setText(webPhoto.getAlbumName() == null ? "" : webPhoto.getAlbumName());
            // Appending an empty string turns the count into text; an int passed straight to
            // setText would be taken as a string resource id.
            viewHolder.photo_time.setText(webPhoto.getPhotoCount() + "");
            GlideUtils.loadATSImage(context, webPhoto.getAlbumCover(), viewHolder.photo_img);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView photo_img;
        TextView photo_name;
        TextView photo_time;
        RelativeLayout photo_delete;
    }

    /**
     * Callback for taps on the delete area; position is the adapter index at bind time.
     */
    public interface onClickListener {
        public void deleteVideo(int position, WebAlbum webPhoto);
    }
}
