/*
 * Adapts a list of WebAlbum items into rows showing the album name and photo count. Row views are
 * reused through a ViewHolder stored in each view's tag. When operationAble is set, each row shows
 * a button that reports the row position and album to the registered onClickListener; otherwise
 * the button is hidden. setList swaps the whole list and redraws.
 */
package com.valvivo.core.photo.webgallery.adapter;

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
import com.valvivo.core.R;
import com.valvivo.core.photo.webgallery.entity.WebAlbum;

import java.util.List;

public class WebAlbumAdapter extends BaseAdapter {

    private static final String TAG = "ClassVideoMainAdapter";
    private Object accountInfo;
    private Context context;
    /**
     * Held by reference. getCount and getView read it directly, so it must be non-null before the
     * list view asks for rows.
     */
    private List<WebAlbum> list;

    private LayoutInflater mInflater = null;
    /**
     * Fixed at construction; decides whether rows show the action button.
     */
    private boolean operationAble;
    private RequestManager glideRequest;

    private Bitmap bitmap = null;

    public WebAlbumAdapter(Context context, List<WebAlbum> list,boolean operationAble) {
        this.context = context;
        this.list = list;
        this.operationAble=operationAble;
        mInflater = LayoutInflater.from(context);
    }

    public void setList(List<WebAlbum> list) {
        // Replaces the reference, and the notify call below makes the list view redraw from it.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Callback for the row button. It may stay null, in which case taps do nothing.
     */
    onClickListener onClickListener;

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
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // 自带的convertView设置了缓存机制
    	final WebAlbum webPhoto = list.get(position);
        ViewHolder holder;
        // Only new rows are inflated and have their child views looked up; recycled rows reuse the
        // holder from getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.webphoto_item_web_album, null);
            holder = new ViewHolder();
            holder.photo_img = (ImageView) convertView.findViewById(R.id.show_imageview);
            holder.photo_name = (TextView) convertView.findViewById(R.id.show_image_desc);
            holder.photo_time = (TextView) convertView.findViewById(R.id.show_image_time);
            holder.photo_delete = (RelativeLayout) convertView.findViewById(R.id.img_delete_video_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (webPhoto != null) {
            if (accountInfo == null) {
            }
            
            // Visibility is set in both branches because a recycled row may carry the other state.
            if(!operationAble){
                holder.photo_delete.setVisibility(View.GONE);
            }else{
                holder.photo_delete.setVisibility(View.VISIBLE);      
                // A new listener is attached on each bind so that it captures this row's position
                // and album, not those of the view's earlier row.
                holder.photo_delete.setOnClickListener(new View.OnClickListener() { 
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.deleteVideo(position, webPhoto);
                        }
                    }
                });
            }
            
            // A null name shows as empty text.
            holder.photo_name.setText(webPhoto.getAlbumName()==null?"":webPhoto.getAlbumName());
            // Concatenating with "" passes a string; TextView.setText with an int would treat it
            // as a resource id.
            holder.photo_time.setText(""+webPhoto.getPhotoCount());
        }
        return convertView;
    }

    /**
     * Caches the child views of one row so that rebinding skips findViewById.
     */
    class ViewHolder {

        ImageView photo_img;
        TextView photo_name;
        TextView photo_time;
        RelativeLayout photo_delete;
    }

    /**
     * Implemented by the hosting screen, which receives the adapter position and album of the row
     * whose button was tapped.
     */
    public interface onClickListener {
        void deleteVideo(int position, WebAlbum webPhoto);
    }
}
