/*
 * Lets the user pick up to four interest tags from a list passed in the intent, shown five at a
 * time in a grid of text views, and hands the picks to a web view through WebViewUtil. onCreate
 * reads the list and fills the first batch, and onClick handles the grid, the batch-change button,
 * the selected-tags panel with its four delete buttons, and the complete button. selectedTagList
 * and selectedNum hold the picks across batches, while one counter per grid view tracks which
 * shown views are highlighted. getNewList and getNewTextViewArrange swap the batch and rotate the
 * layout, and validation and arrageSelectedTag keep grid and panel in step after a delete. On
 * completion the picked tag ids are joined into one string padded to four slots.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.BookTag;
import com.valvivo.kindergaten.jxgd.square.util.WebViewUtil;

import java.util.ArrayList;

//兴趣标签选择
public class LabelSelectActivity extends BaseActivity {

    @ViewInject(R.id.navigation_left_btn)
    ImageView navLeftButton;
    @ViewInject(R.id.navigation_title)
    TextView navTitleTextView;
    /**
     * The five grid views show currentTagList entries 0 to 4 in this order; each index is tied to
     * one view, so a view's position and its list index must stay paired everywhere below.
     */
    @ViewInject(R.id.tv_first)
    TextView firstTextView;
    @ViewInject(R.id.tv_second)
    TextView secondTextView;
    @ViewInject(R.id.tv_third)
    TextView thirdTextView;
    @ViewInject(R.id.tv_fourth)
    TextView fourthTextView;
    @ViewInject(R.id.tv_fifth)
    TextView fifthTextView;
    @ViewInject(R.id.bt_selected)
    Button selectedButton;
    /**
     * Dim overlay shown behind the selected-tags panel; its background alpha is set each time the
     * panel opens.
     */
    @ViewInject(R.id.view_translucent)
    View translucentView;
    /**
     * Four panel slots; slot n shows selectedTagList entry n, and the delete button in the same
     * position removes that entry.
     */
    @ViewInject(R.id.tv_selected_one)
    TextView firstSelectedTextView;
    @ViewInject(R.id.tv_selected_two)
    TextView secondSelectedTextView;
    @ViewInject(R.id.tv_selected_three)
    TextView thirdSelectedTextView;
    @ViewInject(R.id.tv_selected_four)
    TextView fourthSelectedTextView;
    @ViewInject(R.id.bt_delete_one)
    Button firstDeleteButton;
    @ViewInject(R.id.bt_delete_two)
    Button secondDeleteButton;
    @ViewInject(R.id.bt_delete_three)
    Button thirdDeleteButton;
    @ViewInject(R.id.bt_delete_four)
    Button fourthDeleteButton;

    /**
     * Tags from the current batch onward; getNewList replaces it with a list five shorter on each
     * change until it wraps.
     */
    ArrayList<BookTag> tagList;
    /**
     * The five tags on screen, copied out of tagList so later changes to tagList do not reach the
     * shown batch.
     */
    ArrayList<BookTag> currentTagList;
    /**
     * Set to the same list as tagList at start; getNewList always assigns new lists to tagList
     * rather than changing this one, so it still holds the full list as received and is used to
     * wrap back to the first batch.
     */
    ArrayList<BookTag> rearrangeTagList;
    /**
     * Each per-view counter's parity is that view's selection state: odd means selected, even
     * means not. A batch change sets them from whether each shown tag is picked, and validation
     * steps them back by one.
     */
    int oneClickTimes;
    int twoClickTimes;
    int threeClickTimes;
    int fourClickTimes;
    int fiveClickTimes;
    /**
     * Number of batch changes; its remainder mod 3 picks one of three grid layouts in
     * getNewTextViewArrange.
     */
    int changeTimes;
    /**
     * Count of picked tags, moved in step with adds and removes on selectedTagList and held at
     * four or below by the rollback in the grid cases.
     */
    int selectedNum;
    /**
     * Parity of this counter says whether the selected-tags panel is open: odd means open, even
     * means closed.
     */
    int selectedButtonClickTimes;
    /**
     * Picks in the order they were made; that order decides which panel slot and delete button a
     * tag gets and its place in the submitted id string.
     */
    ArrayList<BookTag> selectedTagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_select);
        // Injection must run before getTagList, which writes titles into the injected views.
        ViewUtils.inject(this);
        oneClickTimes = 0;
        twoClickTimes = 0;
        threeClickTimes = 0;
        fourClickTimes = 0;
        fiveClickTimes = 0;
        changeTimes = 0;
        selectedNum = 0;
        selectedButtonClickTimes = 0;
        selectedTagList = new ArrayList<>();
        getTagList();
        initView();
    }

    @SuppressWarnings("unchecked")
    private void getTagList() {
        // The list arrives as a Serializable extra and must hold at least five tags, since
        // subList(0, 5) throws IndexOutOfBoundsException on a shorter list; a missing extra leaves
        // tagList null.
        tagList = (ArrayList<BookTag>) getIntent().getSerializableExtra("com.valvivo.read.tag");
        rearrangeTagList = tagList;
        currentTagList = new ArrayList<>(tagList.subList(0, 5));
        firstTextView.setText(currentTagList.get(0).getTitle());
        secondTextView.setText(currentTagList.get(1).getTitle());
        thirdTextView.setText(currentTagList.get(2).getTitle());
        fourthTextView.setText(currentTagList.get(3).getTitle());
        fifthTextView.setText(currentTagList.get(4).getTitle());
    }

    private void initView() {
        navLeftButton.setVisibility(View.VISIBLE);
        navTitleTextView.setText("兴趣特征选择");
    }

    /**
     * One handler for every tappable view, wired through the xUtils annotation; the five grid
     * cases share one pattern and differ only in the counter, view and list index they use.
     */
    @OnClick({R.id.navigation_left_btn, R.id.tv_first, R.id.tv_second, R.id.tv_third, R.id.tv_fourth,
            R.id.tv_fifth, R.id.bt_change, R.id.bt_selected, R.id.bt_delete_one, R.id.bt_delete_two,
            R.id.bt_delete_three, R.id.bt_delete_four, R.id.bt_complete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_left_btn:
                onBackPressed();
                break;
            case R.id.tv_first:
                // The counter is bumped first, so an even result means the view was highlighted
                // and is now cleared, and an odd result means a new pick.
                oneClickTimes ++;
                if (oneClickTimes % 2 == 0) {
                    v.setSelected(false);
                    selectedNum --;
                    // remove(Object) finds the entry by equals, so it drops this shown tag
                    // wherever it sits in the pick order.
                    selectedTagList.remove(currentTagList.get(0));
                } else {
                    // The pick is counted before the limit check and undone if it makes five.
                    // Example: with four picked, tapping an unpicked view takes oneClickTimes from
                    // 0 to 1 and selectedNum from 4 to 5; both step back to 0 and 4, a toast
                    // shows, and the view stays unhighlighted.
                    selectedNum ++;
                    if (selectedNum <= 4) {
                        selectedTagList.add(currentTagList.get(0));
                        v.setSelected(true);
                    } else {
                        selectedNum --;
                        oneClickTimes --;
                        showToast("一次最多选择4个标签");
                    }
                }
                // The label is refreshed on every path of this case, the rollback included, so it
                // shows the current count out of four.
                selectedButton.setText("已选 " + selectedNum + " / 4");
                break;
            case R.id.tv_second:
                // Same toggle as the first view, for currentTagList index 1.
                twoClickTimes ++;
                if (twoClickTimes % 2 == 0) {
                    v.setSelected(false);
                    selectedNum --;
                    selectedTagList.remove(currentTagList.get(1));
                } else {
                    selectedNum ++;
                    if (selectedNum <= 4) {
                        selectedTagList.add(currentTagList.get(1));
                        v.setSelected(true);
                    } else {
                        selectedNum --;
                        twoClickTimes --;
                        showToast("一次最多选择4个标签");
                    }
                }
                selectedButton.setText("已选 " + selectedNum + " / 4");
                break;
            case R.id.tv_third:
                // Same toggle, for index 2; here the highlight is set before the add, which has
                // the same effect.
                threeClickTimes ++;
                if (threeClickTimes % 2 == 0) {
                    v.setSelected(false);
                    selectedNum --;
                    selectedTagList.remove(currentTagList.get(2));
                } else {
                    selectedNum ++;
                    if (selectedNum <= 4) {
                        v.setSelected(true);
                        selectedTagList.add(currentTagList.get(2));
                    } else {
                        selectedNum --;
                        threeClickTimes --;
                        showToast("一次最多选择4个标签");
                    }
                }
                selectedButton.setText("已选 " + selectedNum + " / 4");
                break;
            case R.id.tv_fourth:
                // Same toggle, for index 3.
                fourClickTimes ++;
                if (fourClickTimes % 2 == 0) {
                    v.setSelected(false);
                    selectedNum --;
                    selectedTagList.remove(currentTagList.get(3));
                } else {
                    selectedNum ++;
                    if (selectedNum <= 4) {
                        v.setSelected(true);
                        selectedTagList.add(currentTagList.get(3));
                    } else {
                        selectedNum --;
                        fourClickTimes --;
                        showToast("一次最多选择4个标签");
                    }
                }
                selectedButton.setText("已选 " + selectedNum + " / 4");
                break;
            case R.id.tv_fifth:
                // Same toggle, for index 4.
                fiveClickTimes ++;
                if (fiveClickTimes % 2 == 0) {
                    v.setSelected(false);
                    selectedNum --;
                    selectedTagList.remove(currentTagList.get(4));
                } else {
                    selectedNum ++;
                    if (selectedNum <= 4) {
                        v.setSelected(true);
                        selectedTagList.add(currentTagList.get(4));
                    } else {
                        selectedNum --;
                        fiveClickTimes --;
                        showToast("一次最多选择4个标签");
                    }
                }
                selectedButton.setText("已选 " + selectedNum + " / 4");
                break;
            /**
             * 换一批按钮的响应
             */
            case R.id.bt_change:
                // The batch is swapped before the arrangement so the highlight check in
                // getNewTextViewArrange reads the new currentTagList.
                getNewList();
                getNewTextViewArrange();
                break;
            /**
             * 已选中按钮的响应
             */
            case R.id.bt_selected:
                // The counter only moves while something is picked, so with zero picks an even
                // counter keeps the panel closed.
                if (selectedNum != 0) {
                    selectedButtonClickTimes ++;
                }
                // Even means close: the overlay, all four slots and all four delete buttons are
                // hidden.
                if (selectedButtonClickTimes % 2 == 0) {
                    translucentView.setVisibility(View.GONE);
                    firstSelectedTextView.setVisibility(View.GONE);
                    secondSelectedTextView.setVisibility(View.GONE);
                    thirdSelectedTextView.setVisibility(View.GONE);
                    fourthSelectedTextView.setVisibility(View.GONE);
                    firstDeleteButton.setVisibility(View.GONE);
                    secondDeleteButton.setVisibility(View.GONE);
                    thirdDeleteButton.setVisibility(View.GONE);
                    fourthDeleteButton.setVisibility(View.GONE);
                } else {
                    // If the counter is odd while nothing is picked, which can follow clearing
                    // picks from the grid with the panel open, this branch runs with selectedNum
                    // 0: the overlay is left as it was and arrageSelectedTag has no case for 0, so
                    // nothing changes.
                    if (selectedNum != 0) {
                        // Alpha 150 out of 255 makes the overlay partly see-through.
                        translucentView.getBackground().setAlpha(150);
                        translucentView.setVisibility(View.VISIBLE);
                    }
                    arrageSelectedTag();
                }
                break;
            /**
             * 完成按钮的响应
             */
            case R.id.bt_complete:
                // At least one pick is required before anything is sent.
                if (selectedNum == 0) {
                    showToast("请至少选择一个标签");
                } else {
                    showLoadingDialog("正在加载...");
                    String tagid;
                    // The ids are joined with $ into four slots in pick order, and unused slots
                    // get -1. Example: picks with ids 7 and 12 give 7$12$-1$-1, and four picks
                    // fill every slot.
                    if (selectedNum == 1) {
                        tagid = selectedTagList.get(0).getTagid() + "$-1" + "$-1" + "$-1";
                    } else if (selectedNum == 2) {
                        tagid = selectedTagList.get(0).getTagid() + "$" + selectedTagList.get(1).getTagid() + "$-1" + "$-1";
                    } else if (selectedNum == 3){
                        tagid = selectedTagList.get(0).getTagid() + "$" + selectedTagList.get(1).getTagid() + "$" +
                                selectedTagList.get(2).getTagid() + "$-1";
                    } else {
                        tagid = selectedTagList.get(0).getTagid() + "$" + selectedTagList.get(1).getTagid() + "$" +
                                selectedTagList.get(2).getTagid() + "$" + selectedTagList.get(3).getTagid();
                    }
                    // -1 is the default when the caller passed no web view id; then the dialog is
                    // dismissed, a toast shows and break leaves the switch with the activity still
                    // open.
                    long webViewId = getIntent().getLongExtra("webViewId", -1);
                    if (webViewId == -1) {
                        cancelLoadingDialog();
                        showToast("网页已失效，请重新进入");
                        break;
                    }
                    // The user's uid from AppContext becomes a string by concatenation with an
                    // empty string and is sent with the joined tag string.
                    WebViewUtil.getInstance().handleAddExtBooks(webViewId, "" + AppContext.getInstance()
                            .getAccountInfo().getUid(), tagid);
                    // The dialog is closed and the activity finished as soon as the call returns.
                    cancelLoadingDialog();
                    finish();
                }
                break;
            /**
             * 删除按钮的响应
             */
            case R.id.bt_delete_one:
                // Order here: count down, unhighlight the tag in the grid if it is shown, remove
                // it, redraw the panel, relabel. validation must come before remove(0) because it
                // reads the entry being deleted.
                selectedNum --;
                validation(selectedTagList.get(0));
                selectedTagList.remove(0);
                arrageSelectedTag();
                selectedButton.setText("已选 " + selectedNum + " / 4");
                // arrageSelectedTag has no branch for zero, so the panel is closed here when the
                // last tag goes, and its counter marks it closed.
                if (selectedNum == 0) {
                    selectedButtonClickTimes = 0;
                    translucentView.setVisibility(View.GONE);
                    firstSelectedTextView.setVisibility(View.GONE);
                    secondSelectedTextView.setVisibility(View.GONE);
                    thirdSelectedTextView.setVisibility(View.GONE);
                    fourthSelectedTextView.setVisibility(View.GONE);
                    firstDeleteButton.setVisibility(View.GONE);
                    secondDeleteButton.setVisibility(View.GONE);
                    thirdDeleteButton.setVisibility(View.GONE);
                    fourthDeleteButton.setVisibility(View.GONE);
                }
                break;
            // Same as the first delete button for list index 2 of the panel; later picks shift up
            // one slot when this entry goes, so the panel is redrawn from the shortened list.
            case R.id.bt_delete_two:
                selectedNum --;
                validation(selectedTagList.get(1));
                selectedTagList.remove(1);
                arrageSelectedTag();
                selectedButton.setText("已选 " + selectedNum + " / 4");
                if (selectedNum == 0) {
                    selectedButtonClickTimes = 0;
                    translucentView.setVisibility(View.GONE);
                    firstSelectedTextView.setVisibility(View.GONE);
                    secondSelectedTextView.setVisibility(View.GONE);
                    thirdSelectedTextView.setVisibility(View.GONE);
                    fourthSelectedTextView.setVisibility(View.GONE);
                    firstDeleteButton.setVisibility(View.GONE);
                    secondDeleteButton.setVisibility(View.GONE);
                    thirdDeleteButton.setVisibility(View.GONE);
                    fourthDeleteButton.setVisibility(View.GONE);
                }
                break;
            // Same delete sequence for the third panel slot.
            case R.id.bt_delete_three:
                selectedNum --;
                validation(selectedTagList.get(2));
                selectedTagList.remove(2);
                arrageSelectedTag();
                selectedButton.setText("已选 " + selectedNum + " / 4");
                if (selectedNum == 0) {
                    selectedButtonClickTimes = 0;
                    translucentView.setVisibility(View.GONE);
                    firstSelectedTextView.setVisibility(View.GONE);
                    secondSelectedTextView.setVisibility(View.GONE);
                    thirdSelectedTextView.setVisibility(View.GONE);
                    fourthSelectedTextView.setVisibility(View.GONE);
                    firstDeleteButton.setVisibility(View.GONE);
                    secondDeleteButton.setVisibility(View.GONE);
                    thirdDeleteButton.setVisibility(View.GONE);
                    fourthDeleteButton.setVisibility(View.GONE);
                }
                break;
            // Same delete sequence for the fourth panel slot; this button only shows when four
            // tags are picked.
            case R.id.bt_delete_four:
                selectedNum --;
                validation(selectedTagList.get(3));
                selectedTagList.remove(3);
                arrageSelectedTag();
                selectedButton.setText("已选 " + selectedNum + " / 4");
                if (selectedNum == 0) {
                    selectedButtonClickTimes = 0;
                    translucentView.setVisibility(View.GONE);
                    firstSelectedTextView.setVisibility(View.GONE);
                    secondSelectedTextView.setVisibility(View.GONE);
                    thirdSelectedTextView.setVisibility(View.GONE);
                    fourthSelectedTextView.setVisibility(View.GONE);
                    firstDeleteButton.setVisibility(View.GONE);
                    secondDeleteButton.setVisibility(View.GONE);
                    thirdDeleteButton.setVisibility(View.GONE);
                    fourthDeleteButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Advances to the next five tags. While more than nine tags remain from the current batch on,
     * the current five are dropped; otherwise it wraps to the full list. Example with 15 tags: the
     * first change leaves tags 5 to 14 and shows 5 to 9; the second leaves 10 to 14 and shows
     * them; the third finds only five, so it wraps and shows 0 to 4 again.
     */
    public void getNewList() {
        // Counted here so getNewTextViewArrange, called right after, sees the updated value.
        changeTimes ++;
        if (tagList.size() > 9) {
            tagList = new ArrayList<>(tagList.subList(5, tagList.size()));
            currentTagList = new ArrayList<>(tagList.subList(0, 5));
        } else {
            tagList = rearrangeTagList;
            currentTagList = new ArrayList<>(tagList.subList(0, 5));
        }
        // Only titles are set here; highlights and counters for the new batch are set in
        // getNewTextViewArrange.
        firstTextView.setText(currentTagList.get(0).getTitle());
        secondTextView.setText(currentTagList.get(1).getTitle());
        thirdTextView.setText(currentTagList.get(2).getTitle());
        fourthTextView.setText(currentTagList.get(3).getTitle());
        fifthTextView.setText(currentTagList.get(4).getTitle());
    }

    /**
     * Cycles the grid through three layouts by changeTimes mod 3, in the order 1, 2, 0, and gives
     * each view a background for that layout. Each branch rewrites only the RelativeLayout rules
     * the layout before it in the cycle set, so the branches rely on running in that order.
     */
    public void getNewTextViewArrange() {
        if (changeTimes % 3 == 1) {
            RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) fifthTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) thirdTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) fourthTextView.getLayoutParams();
            // Passing 0 as the anchor clears the BELOW rule before it is set again; here the fifth
            // goes below the first and the third and fourth below the fifth.
            lp5.addRule(RelativeLayout.BELOW, 0);
            lp5.addRule(RelativeLayout.BELOW, R.id.tv_first);
            lp3.addRule(RelativeLayout.BELOW, 0);
            lp3.addRule(RelativeLayout.BELOW, R.id.tv_fifth);
            lp4.addRule(RelativeLayout.BELOW, 0);
            lp4.addRule(RelativeLayout.BELOW, R.id.tv_fifth);
            fifthTextView.setLayoutParams(lp5);
            thirdTextView.setLayoutParams(lp3);
            fourthTextView.setLayoutParams(lp4);

            firstTextView.setBackgroundResource(R.drawable.selector_home_booklist_batag);
            secondTextView.setBackgroundResource(R.drawable.selector_home_booklist_bbtag);
            thirdTextView.setBackgroundResource(R.drawable.selector_home_booklist_betag);
            fourthTextView.setBackgroundResource(R.drawable.selector_home_booklist_bctag);
            fifthTextView.setBackgroundResource(R.drawable.selector_home_booklist_bdtag);
        } else if (changeTimes % 3 == 2) {
            RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) fifthTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) firstTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) secondTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) thirdTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) fourthTextView.getLayoutParams();

            // ALIGN_PARENT_TOP is cleared with 0 on the first two views so they can sit below the
            // fifth, which moves to the top; the third and fourth then hang below the first and
            // second.
            lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp5.addRule(RelativeLayout.BELOW, 0);
            // addRule with only a verb sets that rule to true.
            lp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp1.addRule(RelativeLayout.BELOW, R.id.tv_fifth);
            lp2.addRule(RelativeLayout.BELOW, R.id.tv_fifth);
            lp3.addRule(RelativeLayout.BELOW, R.id.tv_first);
            lp4.addRule(RelativeLayout.BELOW, R.id.tv_second);

            // Setting the edited params back on each view requests a new layout with the changed
            // rules.
            firstTextView.setLayoutParams(lp1);
            secondTextView.setLayoutParams(lp2);
            thirdTextView.setLayoutParams(lp3);
            fourthTextView.setLayoutParams(lp4);
            fifthTextView.setLayoutParams(lp5);

            firstTextView.setBackgroundResource(R.drawable.selector_home_booklist_cetag);
            secondTextView.setBackgroundResource(R.drawable.selector_home_booklist_catag);
            thirdTextView.setBackgroundResource(R.drawable.selector_home_booklist_cbtag);
            fourthTextView.setBackgroundResource(R.drawable.selector_home_booklist_cctag);
            fifthTextView.setBackgroundResource(R.drawable.selector_home_booklist_cdtag);
        } else {
            RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) fifthTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) firstTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) secondTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) thirdTextView.getLayoutParams();
            RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) fourthTextView.getLayoutParams();

            // Returns the first two views to the top and puts the fifth below the third; the third
            // and fourth keep the anchors the previous layout gave them, below the first and
            // second.
            lp1.addRule(RelativeLayout.BELOW, 0);
            lp2.addRule(RelativeLayout.BELOW, 0);
            lp5.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp5.addRule(RelativeLayout.BELOW, R.id.tv_third);

            firstTextView.setLayoutParams(lp1);
            secondTextView.setLayoutParams(lp2);
            fifthTextView.setLayoutParams(lp5);

            // This background set goes with the third layout of the cycle, the one changeTimes
            // values divisible by three select.
            firstTextView.setBackgroundResource(R.drawable.selector_home_booklist_aatag);
            secondTextView.setBackgroundResource(R.drawable.selector_home_booklist_abtag);
            thirdTextView.setBackgroundResource(R.drawable.selector_home_booklist_actag);
            fourthTextView.setBackgroundResource(R.drawable.selector_home_booklist_adtag);
            fifthTextView.setBackgroundResource(R.drawable.selector_home_booklist_aetag);
        }

        // Whatever the arrangement, a view is highlighted only if its tag is still picked. Earlier
        // picks stay in selectedTagList and in selectedNum.
        firstTextView.setSelected(selectedTagList.contains(currentTagList.get(0)));
        secondTextView.setSelected(selectedTagList.contains(currentTagList.get(1)));
        thirdTextView.setSelected(selectedTagList.contains(currentTagList.get(2)));
        fourthTextView.setSelected(selectedTagList.contains(currentTagList.get(3)));
        fifthTextView.setSelected(selectedTagList.contains(currentTagList.get(4)));

        // Reset together with the highlight, so each view's parity matches its state.
        oneClickTimes = firstTextView.isSelected() ? 1 : 0;
        twoClickTimes = secondTextView.isSelected() ? 1 : 0;
        threeClickTimes = thirdTextView.isSelected() ? 1 : 0;
        fourClickTimes = fourthTextView.isSelected() ? 1 : 0;
        fiveClickTimes = fifthTextView.isSelected() ? 1 : 0;
    }

    /**
     * Called by the delete cases before the tag leaves selectedTagList. It compares the deleted
     * tag's id with each shown tag's id and unhighlights the first match, stepping that view's
     * counter from odd to even so its next tap picks it again. If the tag belongs to a batch not
     * on screen, nothing changes here, since getNewTextViewArrange already set the counters from
     * the picks when the batch changed.
     */
    public void validation(BookTag bookTag) {
        if (bookTag.getTagid() == currentTagList.get(0).getTagid()) {
            firstTextView.setSelected(false);
            oneClickTimes --;
        } else if (bookTag.getTagid() == currentTagList.get(1).getTagid()) {
            secondTextView.setSelected(false);
            twoClickTimes --;
        } else if (bookTag.getTagid() == currentTagList.get(2).getTagid()) {
            thirdTextView.setSelected(false);
            threeClickTimes --;
        } else if (bookTag.getTagid() == currentTagList.get(3).getTagid()) {
            fourthTextView.setSelected(false);
            fourClickTimes --;
        } else if (bookTag.getTagid() == currentTagList.get(4).getTagid()) {
            fifthTextView.setSelected(false);
            fiveClickTimes --;
        }
    }

    /**
     * Redraws the four panel slots from the first selectedNum entries of selectedTagList: filled
     * slots get the title in orange, the selected state and a visible delete button, and the rest
     * show the placeholder text in gray with the delete button hidden. For 0 or any value outside
     * 1 to 4 no case runs and the slots are left unchanged.
     */
    public void arrageSelectedTag() {
        switch (selectedNum) {
            // Every slot is made visible in each case, which is what shows the panel contents when
            // bt_selected opens it.
            case 1 :
                firstSelectedTextView.setVisibility(View.VISIBLE);
                firstSelectedTextView.setText(selectedTagList.get(0).getTitle());
                firstSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                firstSelectedTextView.setSelected(true);
                firstDeleteButton.setVisibility(View.VISIBLE);
                secondSelectedTextView.setVisibility(View.VISIBLE);
                secondSelectedTextView.setText("暂无标签");
                secondSelectedTextView.setTextColor(Color.parseColor("#afafaf"));
                secondSelectedTextView.setSelected(false);
                secondDeleteButton.setVisibility(View.GONE);
                thirdSelectedTextView.setVisibility(View.VISIBLE);
                thirdSelectedTextView.setText("暂无标签");
                thirdSelectedTextView.setTextColor(Color.parseColor("#afafaf"));
                thirdSelectedTextView.setSelected(false);
                thirdDeleteButton.setVisibility(View.GONE);
                fourthSelectedTextView.setVisibility(View.VISIBLE);
                fourthSelectedTextView.setText("暂无标签");
                fourthSelectedTextView.setTextColor(Color.parseColor("#afafaf"));
                fourthSelectedTextView.setSelected(false);
                fourthDeleteButton.setVisibility(View.GONE);
                break;
            case 2 :
                firstSelectedTextView.setVisibility(View.VISIBLE);
                firstSelectedTextView.setText(selectedTagList.get(0).getTitle());
                firstSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                firstSelectedTextView.setSelected(true);
                firstDeleteButton.setVisibility(View.VISIBLE);
                secondSelectedTextView.setVisibility(View.VISIBLE);
                secondSelectedTextView.setText(selectedTagList.get(1).getTitle());
                secondSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                secondSelectedTextView.setSelected(true);
                secondDeleteButton.setVisibility(View.VISIBLE);
                thirdSelectedTextView.setVisibility(View.VISIBLE);
                thirdSelectedTextView.setText("暂无标签");
                thirdSelectedTextView.setTextColor(Color.parseColor("#afafaf"));
                thirdSelectedTextView.setSelected(false);
                thirdDeleteButton.setVisibility(View.GONE);
                fourthSelectedTextView.setVisibility(View.VISIBLE);
                fourthSelectedTextView.setText("暂无标签");
                fourthSelectedTextView.setTextColor(Color.parseColor("#afafaf"));
                fourthSelectedTextView.setSelected(false);
                fourthDeleteButton.setVisibility(View.GONE);
                break;
            case 3 :
                firstSelectedTextView.setVisibility(View.VISIBLE);
                firstSelectedTextView.setText(selectedTagList.get(0).getTitle());
                firstSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                firstSelectedTextView.setSelected(true);
                firstDeleteButton.setVisibility(View.VISIBLE);
                secondSelectedTextView.setVisibility(View.VISIBLE);
                secondSelectedTextView.setText(selectedTagList.get(1).getTitle());
                secondSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                secondSelectedTextView.setSelected(true);
                secondDeleteButton.setVisibility(View.VISIBLE);
                thirdSelectedTextView.setVisibility(View.VISIBLE);
                thirdSelectedTextView.setText(selectedTagList.get(2).getTitle());
                thirdSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                thirdSelectedTextView.setSelected(true);
                thirdDeleteButton.setVisibility(View.VISIBLE);
                fourthSelectedTextView.setVisibility(View.VISIBLE);
                fourthSelectedTextView.setText("暂无标签");
                fourthSelectedTextView.setTextColor(Color.parseColor("#afafaf"));
                fourthSelectedTextView.setSelected(false);
                fourthDeleteButton.setVisibility(View.GONE);
                break;
            case 4 :
                firstSelectedTextView.setVisibility(View.VISIBLE);
                firstSelectedTextView.setText(selectedTagList.get(0).getTitle());
                firstSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                firstSelectedTextView.setSelected(true);
                firstDeleteButton.setVisibility(View.VISIBLE);
                secondSelectedTextView.setVisibility(View.VISIBLE);
                secondSelectedTextView.setText(selectedTagList.get(1).getTitle());
                secondSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                secondSelectedTextView.setSelected(true);
                secondDeleteButton.setVisibility(View.VISIBLE);
                thirdSelectedTextView.setVisibility(View.VISIBLE);
                thirdSelectedTextView.setText(selectedTagList.get(2).getTitle());
                thirdSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                thirdSelectedTextView.setSelected(true);
                thirdDeleteButton.setVisibility(View.VISIBLE);
                fourthSelectedTextView.setVisibility(View.VISIBLE);
                fourthSelectedTextView.setText(selectedTagList.get(3).getTitle());
                fourthSelectedTextView.setTextColor(Color.parseColor("#ff7304"));
                fourthSelectedTextView.setSelected(true);
                fourthDeleteButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs the base teardown first, then passes this activity to the shared AppManager's
     * finishActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
