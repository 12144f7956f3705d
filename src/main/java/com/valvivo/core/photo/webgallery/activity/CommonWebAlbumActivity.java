/*
 * Screen that lists web albums under a navigation bar with a back button and a "create album"
 * action. On start it reads the PhotoEvents passed under the "photoevents" extra, uses its title
 * as the header, and marks loading as active when the event carries an api. A tap on a row looks
 * up that album's "show" event; in module 2 it opens a new instance of this screen with that
 * event. The adapter's row button leads here to a dialog for renaming or deleting an album. Rename
 * results come back through onActivityResult and are matched to the album's "update" event.
 */
package com.valvivo.core.photo.webgallery.activity;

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
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.core.R;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.photo.webgallery.StringUtils;
import com.valvivo.core.photo.webgallery.adapter.WebAlbumAdapter;
import com.valvivo.core.photo.webgallery.entity.PhotoEvents;
import com.valvivo.core.photo.webgallery.entity.WebAlbum;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for bar clicks, row taps, the adapter's row button and list paging.
 */
public class CommonWebAlbumActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        WebAlbumAdapter.onClickListener,XListView.IXListViewListener {

    private ImageView left_iv;
    private TextView header_tv;
    private TextView right_tv;
    private XListView photoListView;
    /**
     * Paging cursor for onLoadMore, where 0 means no more pages. It starts at -1, so a load-more
     * call goes to intData rather than to the end message.
     */
    private  int nextID=-1;
    /**
     * Albums indexed in step with the list rows. onItemClick, updateTitle and the delete dialog
     * all read entries by position from here.
     */
    private List<WebAlbum> webPhotoList=new ArrayList<WebAlbum>();
    /**
     * Event this screen was opened with. Its module decides what a row tap does.
     */
    private PhotoEvents photeEvents;
    /**
     * While true, onLoadMore does nothing.
     */
    boolean isGetDating=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webphoto_activity_webalbum);
        UtilsLog.i("CommonWebPhotoActivity", "onCreate()");
        ViewUtils.inject(this);
        initView();
        // Runs after initView because intData writes the event title into header_tv.
        intData(true, -1);
    }

    private void initView() {
        header_tv = (TextView) findViewById(R.id.navigation_title);
        left_iv = (ImageView) findViewById(R.id.navigation_left_btn);
        right_tv = (TextView) findViewById(R.id.navigation_right_tv);
        right_tv.setText("创建相册");
        right_tv.setVisibility(View.VISIBLE);
        left_iv.setVisibility(View.VISIBLE);
        left_iv.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        // intData overwrites this title when the intent carries an event.
        header_tv.setText("web");
 
    }

    @Override
    public void deleteVideo(final int position, final WebAlbum webPhoto) {
          // The item index in which is 0 for rename and 1 for delete.
          showDialogItems(new String[] { "修改标题", "删除相册" }, "提示",
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          switch (which) {
                              case 0:  //修改标题
                                  modifyTitle(position, webPhoto);
                                  showToast("修改标题");
                                  break;
                              case 1: //删除相册
                                  doDeleteVideo(position, webPhoto);
                                  showToast("删除视频");
                                   break;
                          }
                      }
                  });
   }
    
    
    /**
     * Asks for confirmation first. On confirm, an album with a non-zero id has its "del" api
     * looked up from the row's events; otherwise a toast is shown. The method returns false at
     * once, before the user answers.
     */
    public boolean doDeleteVideo(final int position, final WebAlbum webPhoto) {
        showDialog("确定","您确定要删除该相册吗？",new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (webPhoto!=null&&webPhoto.getAlbumid()!=0) {
                    StringUtils.getAPIByMethodName(
                            webPhotoList.get(position).getEvents(), "del");
                } else {
                    showToast("该视频源有问题，请刷新界面试试");
                }
            }
        });
        return false;
    }

    

    
    private void modifyTitle(final int position, final WebAlbum webPhoto) {
       
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. Result 6 is a finished title edit, carrying the
        // "edittext" and "clickposition" extras.
        switch (resultCode) {
         case 6:  {  //修改标题成功
                if (data.getExtras()!=null) {
                    String edittext = data.getExtras().getString("edittext");
                    int clickpotion = data.getExtras().getInt("clickposition");
                    // A missing or empty title leaves the list unchanged.
                    if (edittext != null && !edittext.equals("")) {
                        updateTitle(clickpotion, edittext);
                    }
                }
            }
          break;
        }
    }
    
    private void updateTitle(final int clickpotion, String edittext) {
        // Bounds the index from above. For example, with 3 albums a clickpotion of 3 is skipped.
        if(webPhotoList!=null&&webPhotoList.size()>clickpotion){
            // The row's "update" event supplies the rename api; an empty string means the album
            // has none.
            String updateApi=StringUtils.getAPIByMethodName(webPhotoList.get(clickpotion).getEvents(), "update");
            UtilsLog.i("CommonWebPhotoActivity","修改标题，updateApi:"+updateApi);
            if(!StringUtils.isEmptyString(updateApi)){
            }
        }
        
    }


    private void intData(boolean isCleanData,int nextID) {
        Intent intent=getIntent();
        // Without extras, any earlier photeEvents is kept.
        if(intent!=null&&intent.getExtras()!=null){
            photeEvents=intent.getParcelableExtra("photoevents");
        }else{
            UtilsLog.i("CommonWebPhotoActivity","intent!=null");
        }
        
        if(photeEvents!=null){
            header_tv.setText(photeEvents.getTitle());    
            UtilsLog.i("CommonWebPhotoActivity","title:"+photeEvents.getTitle()+", api:"+photeEvents.getApi());
            // isGetDating is only ever set to true, and only here.
            if(!StringUtils.isEmptyString(photeEvents.getApi())){
                isGetDating=true;
            }
        }else{
            UtilsLog.i("CommonWebPhotoActivity","photeEvents == null");
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on the view id, because one listener serves both bar buttons.
        if (id == R.id.navigation_left_btn) {
            this.finish();
        } else if (id == R.id.navigation_right_tv) {
            EditText et = new EditText(this);
            // Height 40 is in pixels.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 40);
            et.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is offset by one for the list header
        if(webPhotoList!=null&&webPhotoList.size()>position-1&&position>0){
            // Module 2 passes the row's "show" event under the same "photoevents" key that intData
            // reads in the new screen.
            if(photeEvents!=null&&photeEvents.getModule()==2){
                UtilsLog.i("CommonWebPhotoActivity","module is 2");
                PhotoEvents intentEvents= StringUtils.getPhotoEventByMethodName(this.webPhotoList.get(position-1).getEvents(),"show");
                if (intentEvents != null) {
                    Intent photoIntent=new Intent(this,CommonWebAlbumActivity.class);
                    Bundle bundler=new Bundle();
                    bundler.putParcelable("photoevents", intentEvents);
                    photoIntent.putExtras(bundler);
                    startActivity(photoIntent);
                }else{
                    UtilsLog.i("CommonWebPhotoActivity","intentEvents is null");
                }
            }else{
                 UtilsLog.i("CommonWebPhotoActivity","module is not 2");
                 // Other modules only look the event up and log when it is missing.
                 PhotoEvents intentEvents= StringUtils.getPhotoEventByMethodName(this.webPhotoList.get(position-1).getEvents(),"show");
                 if(intentEvents==null){
                     UtilsLog.i("CommonWebPhotoActivity","intentEvents is null");
                 }
            }
        }
    }

    @Override
    public void onRefresh() {
       
    }

    @Override
    public void onLoadMore() {
        // Skipped entirely while isGetDating is true.
        if (!isGetDating) {
            // nextID 0 marks the last page: the user is told, and the list's load-more footer is
            // stopped. photoListView is null-checked before use.
            if (nextID == 0) {
                showToast("没有更多数据了");
                if (photoListView != null) {
                    photoListView.stopLoadMoreEnd();  
                }
            } else {
                intData(false, nextID);
            }
        }
    }
}
