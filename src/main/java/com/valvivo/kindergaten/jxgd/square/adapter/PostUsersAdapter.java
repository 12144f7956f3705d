/*
 * Lists followed users, each row showing avatar, name and two counts, with an unfollow button and
 * a tap that opens that user's posts. The holder keeps the adapter only weakly and sets its
 * listeners on every setData call; a successful unfollow removes the user from the shared list and
 * refreshes. The context must be a BaseActivity, since the loading dialog and toasts go through
 * it.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.square.activity.FocusPostsActivity;
import com.valvivo.kindergaten.jxgd.square.entity.PostUser;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.util.ImageUtil;
import com.valvivo.core.log.UtilsLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class PostUsersAdapter extends BaseAdapter {
	private static final String TAG = "PostUsersAdapter";
	
	private Context context;
	private List<PostUser> postUsers;
	
	public PostUsersAdapter(Context context, List<PostUser> postUsers) {
		super();
		this.context = context;
		this.postUsers = postUsers;
	}

	@Override
	public int getCount() {
		return postUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return postUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_square_focus, null);
			// A holder is built once per inflated view and kept as its tag; setData then rebinds
			// it for each position.
			holder = new ViewHolder(this, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Each bind replaces the button and row listeners, so a recycled row acts on its new user.
		holder.setData(postUsers.get(position));
		
		return convertView;
	}
	
	static class ViewHolder {
		/**
		 * Typed as Object and cast back to PostUsersAdapter in setData.
		 */
		private WeakReference<Object> reference;
		private ImageView ivAvatar;
		private TextView tvName;
		private final TextView tvCollect;
		private final TextView tvPublish;
		private Button btnFocus;
		private View clickView;

		public ViewHolder(Object object, View view) {
			reference = new WeakReference<>(object);
			ivAvatar = (ImageView) view.findViewById(R.id.iv_square_focus_avatar);
			tvName = (TextView) view.findViewById(R.id.tv_square_focus_name);
			btnFocus = (Button) view.findViewById(R.id.btn_square_focus);
			clickView = view.findViewById(R.id.item_square_focus);
			tvCollect = (TextView) view.findViewById(R.id.tv_square_focus_collect);
			tvPublish = (TextView) view.findViewById(R.id.tv_square_focus_publish);
		}


		public void setData(final PostUser postUser) {
			// The adapter fetched here is captured by both listeners below.
			PostUsersAdapter adapter = (PostUsersAdapter) reference.get();
			ImageUtil.asyncLoadImage(postUser.getHeadpic(), ivAvatar, 0);
			tvName.setText(postUser.getNickname());
			tvCollect.setText(""+postUser.getCollectcnt());
			tvPublish.setText(""+postUser.getPostcnt());
			btnFocus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UtilsLog.e(TAG, "取消关注:" + postUser.getNickname());
					((BaseActivity)adapter.context).showLoadingDialog("");
					int tag=0;
					// Sends the follow toggle for this user, which here removes the follow;
					// tag is always 0.
					SquareViewModel.getInstance().postCreatecollectByuser(postUser.getCuserid(), tag , new OnAppRequestListener() {

						@Override
						public void onAppRequest(int requestCode, String message, Object object) {
							// The loading dialog opened before the request is closed on both
							// outcomes; on success the user is removed with List.remove, which
							// drops the first equal element, and the list redraws; otherwise a
							// network error toast shows.
							if(adapter!=null){
								if(requestCode == 0){
									adapter.postUsers.remove(postUser);
									adapter.notifyDataSetChanged();
								}else{
									((BaseActivity)adapter.context).showToast("网络异常");
								}
								((BaseActivity)adapter.context).cancelLoadingDialog();
							}
						}
						
					});

				}
			});
			clickView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(adapter.context, FocusPostsActivity.class);
					// The followed user's cuserid and nickname go to FocusPostsActivity as uid and
					// name.
					intent.putExtra("uid", postUser.getCuserid());
					intent.putExtra("name", postUser.getNickname());
					adapter.context.startActivity(intent);
				}
			});
		}
	}

}
