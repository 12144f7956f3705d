/*
 * Binds a list of Comment objects to rows showing the author's avatar, nickname, formatted time
 * and emoji-parsed content. Rows are inflated once and reused, with a ViewHolder kept in each
 * row's tag, and getView rebinds the holder on every call. When a comment is addressed to another
 * user, the content gets a prefix naming that user, and the prefix up to the first colon is
 * colored.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.entity.Comment;
import com.valvivo.kindergaten.jxgd.util.EmojiParseUtil;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.kindergaten.jxgd.util.TimeUtil;

import java.util.List;

/**
 * Description:见说说的评论列表
 */
public class CommentDetailAdapter extends BaseAdapter {

    private Context context;
    private List<Comment> commentList;
    private int postUserId;

    public CommentDetailAdapter(Context context, List<Comment> commentList, int postUserId) {
        this.context = context;
        this.commentList = commentList;
        this.postUserId = postUserId;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to recycle; the tag lets a recycled row
        // skip inflating and building a new holder.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_postdetail_comments, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs on every call because a recycled row still shows the previous comment's
        // data.
        viewHolder.initData(commentList.get(position));

        return convertView;
    }

    class ViewHolder {
        private View view;

        public ViewHolder(View view) {
            this.view = view;
        }

        /**
         * Only the row's root view is held, so each child view is looked up with findViewById on
         * every bind.
         */
        private void initData(Comment comment) {
            //用户头像
            ImageView iv_avatar = (ImageView) view.findViewById(R.id.civ_postdetail_comment_avatar);
            ImageUtil.asyncLoadImage(comment.getHeadpic(), iv_avatar, 0);
            //用户名称
            TextView tv_nickname = (TextView) view.findViewById(R.id.tv_postdetail_comment_name);
            tv_nickname.setText(comment.getNickname());
            //评论时间
            String formatTime = TimeUtil.getFormatTime1(comment.getAdddate());
            TextView tv_date = (TextView) view.findViewById(R.id.tv_postdetail_comment_date);
            tv_date.setText(formatTime);

            //评论内容
            TextView tv_content = (TextView) view.findViewById(R.id.tv_postdetail_comment_content);
            // The parsed text is written back into the Comment itself, so the entity holds the
            // converted content after the row is first shown.
            comment.setContents(EmojiParseUtil.getExpressionString(comment.getContents()));

            SpannableStringBuilder style;
            // A touserid of 0 (no target) or one equal to the author's own id shows the bare
            // content, with no reply prefix.
            if (comment.getTouserid() == 0 || comment.getUserid() == comment.getTouserid()) {
                //回复自己的评论的话，不显示
                style = new SpannableStringBuilder(comment.getContents());
            } else {
                String content = "回复" + comment.getTonickname() + ":  " + comment.getContents();
                style = new SpannableStringBuilder(content);
                // Worked example: for tonickname "Amy" the two-character reply prefix plus "Amy"
                // fills indexes 0 to 4, so the colon sits at i = 5 and the span covers 0 to 6,
                // colon included. A colon inside the nickname would end the colored part early.
                int i = content.indexOf(":");
                // SPAN_EXCLUSIVE_INCLUSIVE also colors any text later inserted at the span's end.
                style.setSpan(new
                                ForegroundColorSpan(context.getResources().getColor(R.color.square_postdetail_reply)),
                        0, i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            tv_content.setText(style);
        }
    }
}
