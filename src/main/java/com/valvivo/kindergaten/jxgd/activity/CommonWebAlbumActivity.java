/*
 * Shows a paged list of web albums whose request API comes from the launching intent's
 * "photoevents" extra, and lets the user create, rename and delete albums when the server's event
 * lists offer those actions. intData re-reads that extra, calls AppServer.getWebAlbum with a page
 * cursor, and on success appends to or replaces webPhotoList and stores the next cursor in nextID,
 * which onLoadMore reuses. Renaming goes through EditActivity and returns through onActivityResult
 * to updateTitle. Tapping an album opens either another CommonWebAlbumActivity (module 2) or
 * CommonWebPhotoActivity, passing the album's "show" event, so album lists can nest.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.adapter.WebAlbumAdapter;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.PhotoEvents;
import com.valvivo.kindergaten.jxgd.bean.WebAlbum;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.net.OnWebPhotoListenerPage;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表  可能会无限嵌套调用
 */
public class CommonWebAlbumActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, WebAlbumAdapter.onClickListener,XListView.IXListViewListener{
    /**
     * Injected views are null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.left_btn)ImageView left_iv;
    @ViewInject(R.id.header_title)TextView header_tv;
    @ViewInject(R.id.right_tv)TextView right_tv;
    @ViewInject(R.id.common_webphoto_listview)XListView photoListView;

    private AccountInfo accountInfo;
    private WebAlbumAdapter webPhotoAdapter;
    /**
     * Events object that drives this screen: title, list API and module; it is read again from the
     * intent on every intData call.
     */
    private PhotoEvents photeEvents;
    /**
     * Page cursor: -1 asks for the first page, 0 means the server reported no further page, and
     * any other value is sent as the next page index.
     */
    private int nextID = -1;
    /**
     * Event list from the last successful response, searched for the "add" API when creating an
     * album.
     */
    private List<PhotoEvents> addEvents;
    private List<WebAlbum> webPhotoList = new ArrayList<WebAlbum>();
    /**
     * True while a list request is in flight, so onLoadMore does not send a second one.
     */
    boolean isGetDating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webalbum);
        accountInfo = AppServer.getInstance().getAccountInfo();
        UtilsLog.i("CommonWebPhotoActivity", "onCreate()");
        // Injection must come before initView, which uses the annotated views.
        ViewUtils.inject(this);
        initView();
        // First load clears the list and asks for the first page with cursor -1.
        intData(true, -1);
    }

    private void initView() {
        // The create button stays hidden until a response's event list offers an "add" API.
        right_tv.setText("创建相册");
        right_tv.setVisibility(View.GONE);
        left_iv.setVisibility(View.VISIBLE);
        left_iv.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        photoListView.setOnItemClickListener(this);
        photoListView.setPullLoadEnable(true);
        // Pull-to-refresh is off, so onRefresh is never needed; pullRefreshing below starts the
        // loading state that the first response's stopRefresh ends.
        photoListView.setPullRefreshEnable(false);
        photoListView.setXListViewListener(this);
        photoListView.pullRefreshing();
        photoListView.setDividerHeight(0);
    }

    /**
     * Left empty because pull-to-refresh is disabled in initView.
     */
    @Override public void onRefresh() {

    }

    @Override public void onLoadMore() {
        // Requests are ignored while one is still pending.
        if (!isGetDating) {
            // nextID becomes 0 only when a response reported no further page, so only a toast and
            // the end-of-list footer follow.
            if (nextID == 0) {
                showToast("没有更多数据了");
                if (photoListView != null) photoListView.stopLoadMoreEnd();
            } else {
                intData(false, nextID);
            }
        }
    }

    /**
     * Adapter callback for an item's menu: choice 0 renames the album and choice 1 asks to delete
     * it.
     */
    @Override public void deleteVideo(final int position,final WebAlbum webPhoto) {
        showDialogItems(new String[]{"修改标题","删除相册"},"提示",new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog,int which) {
                switch (which){
                    case 0:
                        modifyTitle(position,webPhoto);
                        break;
                    case 1:
                        doDeleteVideo(position, webPhoto);
                        break;
                }
            }
        });
    }

    /**
     * The deletion itself runs in the confirm dialog's callback, so the method returns false at
     * once, before the user answers.
     */
    public boolean doDeleteVideo(final int position,final WebAlbum webPhoto) {
        showDialog("确定", "您确定要删除该相册吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An album id of 0 is treated as unusable and no request is sent.
                if(webPhoto != null && webPhoto.getAlbumid() != 0) {
                    // The "del" API comes from the event list of the album at this position, not
                    // from the screen's own events.
                    String deleteApi = StringUtils.getAPIByMethodName(webPhotoList.get(position).getEvents(),"del");
                    AppServer.getInstance().deleteWebAlbum(deleteApi, "" + webPhoto.getAlbumid(), new OnAppRequestListener() {
                        @Override
                        public void onAppRequest(int code, String message, Object obj) {
                            if(code == 0) {
                                showToast("删除成功");
                                // The size is checked again because the list can change while the
                                // request is pending; the item is removed by position, not by id.
                                if (webPhotoList.size() > position && webPhotoAdapter != null) {
                                    webPhotoList.remove(position);
                                    webPhotoAdapter.notifyDataSetChanged();
                                }
                            } else {
                                UtilsLog.i("CommonWebPhotoActivity", "deletevideo fail: " + message);
                            }
                        }
                    });
                } else {
                    showToast("该视频源有问题，请刷新界面试试");
                }

            }
        });


        return false;
    }
    /**
     * 修改标题
     * @param position
     * @param webPhoto
     */
    private void modifyTitle(int position,final WebAlbum webPhoto) {
        // Request code 6; the position is sent as "clickposition" so onActivityResult can tell
        // which album to rename.
        Intent intent = new Intent(CommonWebAlbumActivity.this, EditActivity.class);

        // A null album name becomes an empty starting text.
        if(webPhotoList != null &&  webPhoto.getAlbumName() != null)
            intent.putExtra("text",webPhoto.getAlbumName());
        else
            intent.putExtra("text","");
        intent.putExtra("clickposition",position);
        intent.putExtra("title", "修改视频标题");
        intent.putExtra("intputtype", "intputtype_string");
        startActivityForResult(intent, 6);
    }


    @Override public void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Only RESULT_EDIT with extras is handled, and a null or empty text leaves the title
        // unchanged.
        if (resultCode == EditActivity.RESULT_EDIT && data.getExtras() != null) {
            String edittext = data.getExtras().getString("edittext");
            int clickpotion = data.getExtras().getInt("clickposition");
            if (edittext != null && !edittext.equals("")) {
                updateTitle(clickpotion, edittext);
            }
        }
    }
    private void updateTitle(final int position,final String edittext) {
        // Positions beyond the list are ignored, so a stale position from EditActivity sends no
        // request.
        if(webPhotoList != null && webPhotoList.size() > position){
            String updateApi = StringUtils.getAPIByMethodName(webPhotoList.get(position).getEvents(),"update");
            UtilsLog.i("CommonWebPhotoActivity", "修改标题，updateApi:" + updateApi);
            // With no "update" API in the album's events the rename is silently skipped.
            if (!StringUtils.isEmptyString(updateApi)) {
                AppServer.getInstance()
                        .updateWebAlbumTitle(updateApi, edittext, new OnAppRequestListener() {
                            @Override public void onAppRequest(int code,String message,Object obj) {
                                if (code == 0) {
                                    showToast("更新成功");
                                    if (webPhotoList.size() > position && webPhotoList != null) {
                                        // The album is renamed in place and then written back to
                                        // the first entry with the same album id.
                                        WebAlbum mvideo = webPhotoList.get(position);

                                        mvideo.setAlbumName(edittext);
                                        updateVideoFromList(webPhotoList, mvideo);
                                        webPhotoAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    UtilsLog.i("CommonWebPhotoActivity", "deletevideo fail: " + message);
                                }
                            }
                        });
            }
        }
    }
    /**
     * Linear search by album id that replaces only the first match; the list is unchanged when no
     * id matches.
     */
    private void updateVideoFromList(List<WebAlbum> webPhotos,WebAlbum webPhoto) {
        for (int i = 0; i < webPhotos.size(); i++) {
            if (webPhotos.get(i).getAlbumid() == webPhoto.getAlbumid()) {
                webPhotos.set(i, webPhoto);
                break;
            }
        }
    }
    /**
     * 拉取存储相册
     * @param iscleanData
     * @param index
     */
    private void intData(final boolean iscleanData,int index) {
        // The extra is read on each call, so every page uses the same list API.
        Intent intent  = getIntent();
        if(intent != null && intent.getExtras() != null){
            photeEvents = intent.getParcelableExtra("photoevents");
        } else {
            UtilsLog.i("CommonWebPhotoActivity", "intent!=null");
        }
        // Without events nothing is requested and the header title is never set.
        if(photeEvents != null) {
            header_tv.setText(photeEvents.getTitle());
            UtilsLog.i("CommonWebPhotoActivity", "title:" + photeEvents.getTitle() + ", api:" + photeEvents.getApi());
            if (!StringUtils.isEmptyString(photeEvents.getApi())) {
                // The flag is set only when a request is actually sent and is cleared in the
                // callback whatever the result.
                isGetDating = true;
                AppServer.getInstance()
                        .getWebAlbum(photeEvents.getApi(), index, new OnWebPhotoListenerPage() {
                            @Override public void onAppRequestFriend(int code,String message,
                                    Object obj1,Object obj2,int nextid) {
                                isGetDating = false;
                                // Every answer, failed or empty too, ends the loading header and footer.
                                photoListView.stopRefresh();
                                photoListView.stopLoadMore();
                                // On failure nextID keeps its value, so the next load-more asks
                                // for the same page again.
                                if(code == 0) {
                                    nextID = nextid;
                                    List<WebAlbum> newWebPhotoList = (List<WebAlbum>) obj1;
                                    List<PhotoEvents> photoEventses = (List<PhotoEvents>) obj2;
                                    addEvents = photoEventses;
                                    // Example: a response whose events include an "add" method
                                    // shows the create button; without one it is hidden again.
                                    String addApi = StringUtils.getAPIByMethodName(photoEventses, "add");
                                    if(!StringUtils.isEmptyString(addApi)) {
                                        right_tv.setVisibility(View.VISIBLE);
                                    } else {
                                        right_tv.setVisibility(View.GONE);
                                    }
                                    // An empty page leaves the list untouched even when
                                    // iscleanData is true, so a reload that returns nothing keeps
                                    // the old albums.
                                    if(newWebPhotoList != null && newWebPhotoList.size() != 0) {
                                        if(iscleanData) {
                                            webPhotoList.clear();
                                        }
                                        webPhotoList.addAll(newWebPhotoList);
                                        boolean operationAble = false;
                                        // Edit controls are enabled whenever the response carried
                                        // an event list, even one without "add".
                                        if(addEvents != null) {
                                            operationAble = true;
                                        }
                                        // The adapter is built once on the first non-empty page;
                                        // later pages hand it the same list instance.
                                        if(webPhotoAdapter == null) {
                                            webPhotoAdapter = new WebAlbumAdapter(CommonWebAlbumActivity.this, webPhotoList, operationAble);
                                            webPhotoAdapter.setOnClickListener(CommonWebAlbumActivity.this);
                                            photoListView.setAdapter(webPhotoAdapter);
                                        } else {
                                            webPhotoAdapter.setList(webPhotoList);
                                        }

                                    }
                                    // Pull-to-load is off once the last page arrives, and on again
                                    // when a reloaded first page reports a further page.
                                    photoListView.setPullLoadEnable(nextID != 0);
                                }
                            }
                        });
            }
        } else {
            UtilsLog.i("CommonWebPhotoActivity", "photeEvents == null");
        }
    }


    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_tv:
                // The height 40 is a pixel value, since LayoutParams takes pixels.
                final EditText et = new EditText(CommonWebAlbumActivity.this);
                et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,40));
                showDialog("请输入相册名称",et,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String edTitle = et.getText().toString();
                        // Uses the events of the last successful response; without an "add" API
                        // the dialog closes and nothing is sent.
                        String addApi = StringUtils.getAPIByMethodName(addEvents,"add");
                        if(!StringUtils.isEmptyString(addApi)) {
                            // The loading dialog is cancelled in the callback for both success and
                            // failure.
                            showLoadingDialog("正在加载");
                            AppServer.getInstance().createWebAlbum(addApi, edTitle, new OnAppRequestListener() {
                                @Override public void onAppRequest(int code,String message,Object obj) {
                                    cancelLoadingDialog();
                                    if(code == 0){
                                        // After creating, the cursor is reset and the first page
                                        // reloaded with clearing, so the new album appears in
                                        // server order.
                                        nextID  = -1;
                                        intData(true, -1);
                                        showToast("创建相册成功");
                                    } else {
                                        showToast("创建相册失败");
                                    }
                                }
                            });
                        }
                    }
                });
                break;
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header, so items start at 1
        if (webPhotoList != null && webPhotoList.size() > position - 1 && position > 0) {
            PhotoEvents intentEvents;
            // Module 2 opens another album list of this class for the chosen album; any other
            // module opens its photo list.
            if (photeEvents != null && photeEvents.getModule() == 2) {

                UtilsLog.i("CommonWebPhotoActivity", "module is 2");
                // Example: tapping position 1 reads webPhotoList index 0 and passes its "show"
                // event as the next screen's "photoevents" extra.
                intentEvents = StringUtils.getPhotoEventByMethodName(
                        webPhotoList.get(position - 1).getEvents(), "show");
                if (intentEvents != null) {
                    Intent photo_intent = new Intent(this, CommonWebAlbumActivity.class);
                    Bundle bundler = new Bundle();
                    bundler.putParcelable("photoevents", intentEvents);
                    photo_intent.putExtras(bundler);
                    startActivity(photo_intent);
                } else {
                    UtilsLog.i("CommonWebPhotoActivity", "intentEvents is null");
                }
            } else {
                UtilsLog.i("CommonWebPhotoActivity", "module is not 2");
                intentEvents = StringUtils.getPhotoEventByMethodName(
                        webPhotoList.get(position - 1).getEvents(), "show");
                if (intentEvents != null) {
                    // With no "show" event in the album's events nothing opens and only a log line
                    // is written.
                    Intent photo_intent = new Intent(this, CommonWebPhotoActivity.class);
                    Bundle bundler = new Bundle();
                    bundler.putParcelable("photoevents", intentEvents);
                    photo_intent.putExtras(bundler);
                    startActivity(photo_intent);
                } else {
                    UtilsLog.i("CommonWebPhotoActivity", "intentEvents is null");
                }
            }
        }
    }
}
