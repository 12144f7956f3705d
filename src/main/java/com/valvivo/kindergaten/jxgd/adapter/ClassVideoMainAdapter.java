/*
 * Binds a list of VideoBean items to rows with a title, a date, a delete button and a rounded
 * thumbnail. The item's own image URL is used first when it is non-empty. Otherwise the video type
 * decides. For type 2, a local database is checked for a cached thumbnail URL keyed by filename,
 * and on a miss AppServer is asked for one and the answer is saved for a later bind. For type 3, a
 * frame URL is built from the filename. The delete button is hidden for role 2; for other roles it
 * reports the tapped position and item to the registered onClickListener. A single Glide
 * RequestManager on the application context is created lazily and shared by every row.
 */
package com.valvivo.kindergaten.jxgd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.CcVideoMapping;
import com.valvivo.kindergaten.jxgd.bean.VideoBean;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.util.GlideUtils;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.GlideRoundTransform;

import java.util.List;

public class ClassVideoMainAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private RequestManager glideRequest;
    /**
     * Optional; taps on delete do nothing while it is null.
     */
    onClickListener onClickListener;
    private List<VideoBean> list;
    /**
     * Read once at construction, and read again in getView while still null, so an account that
     * becomes available later is picked up on the next bind.
     */
    private AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();
    private Bitmap bitmap = null;
    private static final String TAG = "ClassVideoMainAdapter";

    public ClassVideoMainAdapter(Context context, List<VideoBean> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, and changes made to it afterwards need another
     * notifyDataSetChanged to show.
     */
    public void setList(List<VideoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row id is the position, not anything taken from the VideoBean.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertview, ViewGroup parent) {
        final ViewHolder holder;
        final VideoBean video = list.get(position);
        if (convertview == null) {
            convertview = mInflater.inflate(R.layout.class_mainvideo_item, null);
            holder = new ViewHolder();
            holder.video_img = (ImageView) convertview.findViewById(R.id.show_imageview);
            holder.video_name = (TextView) convertview.findViewById(R.id.show_image_desc);
            holder.video_time = (TextView) convertview.findViewById(R.id.show_image_time);
            holder.video_delete = (RelativeLayout) convertview.findViewById(R.id.img_delete_video_ll);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        if (video != null) {
            if (accountInfo == null) {
                accountInfo = AppServer.getInstance().getAccountInfo();
            }
            // role 2 may not delete videos
            if (accountInfo != null && accountInfo.getRole() == 2) {
                holder.video_delete.setVisibility(View.GONE);
            } else {
                holder.video_delete.setVisibility(View.VISIBLE);
                // A new click listener is set on every bind, so a recycled row's button always
                // reports the item it now shows, not an earlier one.
                holder.video_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onClickListener != null){
                            onClickListener.deleteVideo(position,video);
                        }
                    }
                });
            }

            // Null values become empty text, so a recycled row never keeps the old item's title or
            // date.
            holder.video_name.setText(video.getTitle() == null ? "" : video.getTitle());
            holder.video_time.setText(video.getDate() == null ? "" : video.getDate());

            // An empty string counts as no URL and falls through to the type-based lookup below.
            if (video.getImgurl()!=null&&!video.getImgurl().equals("")){
                // Built from the application context, so requests are not tied to any one screen's
                // lifecycle.
                if (glideRequest == null) {
                    glideRequest = Glide.with(AppContext.getInstance());
                }

                glideRequest.load(video.getImgurl()).transform(new GlideRoundTransform(AppContext.getInstance(),3)).crossFade().error(R.drawable.common_defalut_photo_loading).into(holder.video_img);
            }else {
                // These values are copied into finals for the server callback, which keys the
                // saved mapping by filename. With no image URL and a type other than 2 or 3, the
                // ImageView is left untouched and can keep a recycled row's earlier thumbnail.
                final int videotype = video.getVideotype();
                final String filename = video.getFilename();
                final ImageView videoimageview = holder.video_img;

                // 视频类型：3是七牛视频，2是CC视频
                if (videotype == 2) {
                    CcVideoMapping ccVideoMapping = null;
                    try {
                        // Looks up the first mapping whose videoid equals the filename. A
                        // DbException is logged and treated the same as no match.
                        ccVideoMapping = DbHelper.getDB(AppContext.getInstance()).findFirst(CcVideoMapping.class, WhereBuilder.b("videoid", "=", video.getFilename()));
                    } catch (DbException e) {
                        UtilsLog.i(TAG, "getCcVideoMapping fail DbException");
                        e.printStackTrace();
                    }

                    // A cached row counts only when its videoid is non-empty; otherwise the server
                    // is asked again.
                    if (ccVideoMapping != null && ccVideoMapping.getVideoid() != null && !ccVideoMapping.getVideoid().equals("")) {
                        if (glideRequest == null) {
                            glideRequest = Glide.with(AppContext.getInstance());
                        }

                        UtilsLog.i(TAG,video.getTitle()+" cc视频 的图片是 : "+ccVideoMapping.getImgurl());
                        glideRequest.load(ccVideoMapping.getImgurl()).transform(new GlideRoundTransform(AppContext.getInstance(),2)).crossFade().error(R.drawable.icon_image_galley_default).into(holder.video_img);
                    } else {
                        // Shows the default image right away; the fetched URL is only saved to the
                        // database, so it first appears on a later bind that finds the mapping. A
                        // load still running for the row's earlier item is cancelled first, so its
                        // thumbnail does not replace the default later.
                        Glide.clear(holder.video_img);
                        holder.video_img.setImageBitmap(GlideUtils.readBitMap(R.drawable.icon_image_galley_default));
                        if (video.getFilename() != null && !video.getFilename().equals("")) {
                            // Each bind that finds no mapping sends its own request, so scrolling
                            // back and forth before a save finishes can request the same filename
                            // again.
                            AppServer.getInstance().getCCVideoThumbnail(video.getFilename(), new OnAppRequestListener() {
                                @Override
                                public void onAppRequest(int errorCode, String errorMsg, Object obj) {
                                    // A non-zero errorCode is dropped without logging, and the
                                    // next bind retries.
                                    if (errorCode == 0) {
                                        // On success the payload is cast to String, so a
                                        // non-String payload would throw ClassCastException here.
                                        String imgurl = (String) obj;
                                        UtilsLog.i(TAG, "getCCVideoThumbnail interface 成功: "+(obj==null?"":obj.toString()));
                                        if (imgurl!=null&&!imgurl.equals("")){
                                            CcVideoMapping ccvideoMapping = new CcVideoMapping();
                                            ccvideoMapping.setVideoid(filename);
                                            ccvideoMapping.setImgurl(imgurl);
                                            try {
                                                DbHelper.getDB(AppContext.getInstance()).save(ccvideoMapping);
                                            } catch (DbException e) {
                                                UtilsLog.i(TAG, "save CcVideoMapping fail DbException");
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                        }else {
                            // With no filename there is nothing to look up, so the default image
                            // set above stays.
                            UtilsLog.i(TAG, "videoid exception : " + video.getFilename() );
                        }
                    }
                } else if (videotype == 3) {
                    if (glideRequest == null) {
                        glideRequest = Glide.with(AppContext.getInstance());
                    }
                    // The image URL is the filename plus a fixed suffix; for example, filename
                    // v.mp4 becomes v.mp4?vframe/jpg/offset/1.
                    glideRequest.load(filename + "?vframe/jpg/offset/1").transform(new GlideRoundTransform(AppContext.getInstance(),2)).crossFade().error(R.drawable.icon_image_galley_default).into(videoimageview);
                    UtilsLog.i(TAG,video.getTitle()+" 七牛视频 的图片是 : "+ filename + "?vframe/jpg/offset/1");
                }
            }

        }

        return convertview;
    }

    /**
     * Reads a frame from the video at filePath using MediaMetadataRetriever. Returns null if
     * setDataSource or the frame read throws. The retriever is released in finally on both paths,
     * and a failure during release is only printed.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * Views found once for each inflated row and kept as its tag.
     */
    class ViewHolder {
        ImageView video_img;
        TextView video_name;
        TextView video_time;
        RelativeLayout video_delete;
    }

    /**
     * Receives the position and item bound when the delete button was last set up for that row.
     */
    public interface onClickListener {
        void deleteVideo(int position, VideoBean video);
    }

}
