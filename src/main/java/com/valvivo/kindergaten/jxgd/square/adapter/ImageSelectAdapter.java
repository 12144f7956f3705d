/*
 * Shows a grid of local image files for picking, with an extra first cell for taking a photo.
 * Positions after 0 map to listImgPath[position - 1]. The selection lives in the static
 * AppContext.imgPathList, shared with other code, and setCheck caps it at nine paths. Each bound
 * cell's checkbox selected state mirrors whether its path is in that list.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;

import java.util.List;

public class ImageSelectAdapter extends BaseAdapter {
    private List<String> listImgPath;
    private Context context;

    public ImageSelectAdapter(List<String> listImgPath, Context context) {
        this.listImgPath = listImgPath;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The extra cell is the photo-taking entry at position 0.
        return listImgPath.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return listImgPath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_image_select, null);
            viewHolder.imageview = (ImageView) convertView.findViewById(R.id.iv_imgselect_image);
            viewHolder.checkbox = (ImageView) convertView.findViewById(R.id.iv_imgselect_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //复用视图时防止checkbox错位
        if (position == 0 || !AppContext.imgPathList.contains(listImgPath.get(position - 1))) {
            // Position 0 is tested first, so listImgPath.get(-1) is never reached; any other cell
            // is selected only when its path is in AppContext.imgPathList.
            viewHolder.checkbox.setSelected(false);
        } else {
            viewHolder.checkbox.setSelected(true);
        }

        //拍照图片
        if (position == 0) {
            ImageLoader.getInstance().displayImage("drawable://2130837801", viewHolder.imageview, ImageLoadOptions.getBasicOptions());
            viewHolder.checkbox.setVisibility(View.INVISIBLE);
        } else {//非拍照图片
            ImageLoader.getInstance().displayImage("file://" + listImgPath.get(position - 1), viewHolder.imageview, ImageLoadOptions.getBasicOptions());
            viewHolder.checkbox.setVisibility(View.VISIBLE);
        }

        return convertView;

    }

    /**
     * Toggles one picked image. Callers must pass position >= 1 and a cell view from this adapter,
     * whose tag is a ViewHolder. The checkbox's current state decides whether the path is added or
     * removed, and the context must be a BaseActivity for the toast.
     */
    public void setCheck(int position, View view) {
        String imgPath = listImgPath.get(position - 1);
        ViewHolder holder = (ViewHolder) view.getTag();
        ImageView checkbox = holder.checkbox;
        if (checkbox.isSelected()) {
            AppContext.imgPathList.remove(imgPath);
            checkbox.setSelected(false);
        } else {
            // Example: with nine paths already chosen, a toast is shown and the new path is
            // neither added nor marked.
            if (AppContext.imgPathList.size() >= 9) {
                ((BaseActivity) context).showToast("最多上传9张图片！");
            } else {
                AppContext.imgPathList.add(imgPath);
                checkbox.setSelected(true);
            }
        }
    }

    class ViewHolder {
        public ImageView imageview;
        public ImageView checkbox;
    }
}
