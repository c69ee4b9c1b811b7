/*
 * Shows one journal entry, passed in as the Serializable "Journal" extra, with its text, counts,
 * author and thumbnails in a header, and below it a pull-to-refresh list of replies loaded from
 * the app server. onResume schedules a refresh on the list. Pulling down calls
 * journalCommentSync(true) and pulling up calls journalCommentSync(false). That method builds a
 * request whose time window depends on the replies already held. It posts the request, and the
 * response goes to successSyncJournalCom, which edits journalCommentList in place. The adapter
 * holds that same list instance, so notifyDataSetChanged is enough to redraw it. Tapping any
 * thumbnail, in the header or in a reply row, opens ShowPhotoActivity for the URL stored in that
 * view's tag.
 */
package com.dortemex.guardiancloud.envoy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.ShowPhotoActivity;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = "JournalDetailsActivity";

    /**
     * Created with the activity on the UI thread, so runnables posted to it run there and may
     * touch views.
     */
    private final Handler mHandler = new Handler();
    /**
     * A single listener shared by the header thumbnails and every reply row's thumbnails; each
     * view supplies its own URL through its tag.
     */
    PicOnClickListener mPicOnClickListener;
    private TextView mAlarm_commentnum;    //回复条数
    private String readCountStr;
    private String reCommentStr;
    /**
     * Inflater for the reply rows, used by the adapter's getView.
     */
    private LayoutInflater mFactory;
    Journal mJournal;
    JournalCommentAdapter mJournalCommentAdapter;
    PullToRefreshListView mPullToRefreshListView;
    /**
     * The one list of replies, shared by reference with mJournalCommentAdapter; its first element
     * is the newest edge used for pull-down requests and its last the oldest edge used for pull-up
     * requests.
     */
    List<JournalComment> journalCommentList;
    Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFactory=LayoutInflater.from(this);

        //添加自定义actionbar标题栏
        View customActionBarView = initActionbar(R.layout.custom_actionbar_layout);

        TextView mABTitle = (TextView)customActionBarView.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.journal_details);

        ImageView mABBack = (ImageView) customActionBarView.findViewById(R.id.custom_actionbar_back);
        mABBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               finish();
            }
        });

        TextView mABTextMenu =(TextView)customActionBarView.findViewById(R.id.custom_actionbar_menu_1);
        mABTextMenu.setText(R.string.reply);
        mABTextMenu.setVisibility(View.VISIBLE);
        // Opens the editor to reply to this journal, passing its id and device id and a ReplyDd of
        // 0.
        mABTextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(JournalDetailsActivity.this, JournalEditActivity.class);//跳转到编辑的页面
                Bundle bundle = new Bundle();
                bundle.putLong("JournalId", mJournal.getJournalid());//journalId
                bundle.putInt("DEV_DID", mJournal.getDid());//did
                bundle.putLong("ReplyDd", 0L);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        setContentView(R.layout.journal_details_layout);

        mBundle = getIntent().getExtras();
        // Fallback so the header code below has an object to read when the activity is started
        // without extras.
        mJournal = new Journal();
        if (mBundle != null){
            // Replaces the fallback with the journal passed by the caller.
            mJournal = (Journal)mBundle.getSerializable("Journal");
            HealthDayLog.i(TAG,"==mJournal====="+mJournal);
        }

         this.readCountStr = getString(R.string.reading_count);
         this.reCommentStr = getString(R.string.re_comment_count);
        int comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
        int comPicMargin = getResources().getDimensionPixelSize(R.dimen.comment_img_margin);


        //////journal头部
        TextView alarm_type  = (TextView) findViewById(R.id.alarm_type);
        TextView alarm_warningdate  = (TextView) findViewById(R.id.alarm_warningdate);
        final TextView alarm_comment  = (TextView) findViewById(R.id.alarm_comment);
        mAlarm_commentnum  = (TextView) findViewById(R.id.alarm_handle_datetime);
        final TextView handle_way  = (TextView) findViewById(R.id.handle_way);
        ImageView alarm_img  = (ImageView) findViewById(R.id.alarm_img);
        TextView alarm_name  = (TextView) findViewById(R.id.alarm_name);
        LinearLayout comment_img_ll  = (LinearLayout) findViewById(R.id.comment_img_ll);

        ///添加数据
        alarm_comment.setText(mJournal.getContent());
        // Counts are appended to "" so they reach the format resources as strings.
        handle_way.setText(String.format(readCountStr,mJournal.getViewnum()+""));
        mAlarm_commentnum.setText(String.format(reCommentStr,mJournal.getCommentnum()+""));
        // savedate is in seconds, so it is multiplied by 1000 to give the milliseconds the
        // formatter expects.
        alarm_warningdate.setText(Util.formatDateTime(mJournal.getSavedate()*1000L, "yyyy-MM-dd HH:mm"));

        // The author's avatar and full name come from a member map keyed by device id; when the id
        // is absent, both views keep their layout defaults.
        MemberBean mb = EnvoyServiceActivity.bitMemberMap.get(mJournal.getDid());
        if (mb !=null){
            ImageUtil.getInstance().loadImage(JournalDetailsActivity.this,mb.getHead(), alarm_img);
            alarm_name.setText(mb.getFullname());
        }

        mPicOnClickListener = new PicOnClickListener();
        comment_img_ll.removeAllViews();
        String url = mJournal.getUrl();
        if (url!=null && url.length()>0){
            // The URL field holds several image URLs joined by '|'; the bracket form is needed
            // because a bare | is regex alternation. For example, "a.jpg|b.jpg" yields two square
            // thumbnails, each comPicWH wide with comPicMargin to its right.
            String[] urlArray = url.split("[|]");
            for (int i=0; i<urlArray.length; i++) {
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(comPicWH, comPicWH);
                params.rightMargin = comPicMargin;
                comment_img_ll.addView(iv,params);
                iv.setOnClickListener(mPicOnClickListener);
                // The tag carries the full-size URL that PicOnClickListener reads on tap.
                iv.setTag(urlArray[i]);

                ImageUtil.getInstance().loadImage(JournalDetailsActivity.this,urlArray[i], iv);
            }
        }


        //////回复内容列表
        journalCommentList = new ArrayList<JournalComment>();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.service_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnCreateContextMenuListener(this);
        mJournalCommentAdapter = new JournalCommentAdapter(journalCommentList);
        mPullToRefreshListView.setAdapter(mJournalCommentAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);

        // BOTH enables pull-down and pull-up; the listener below maps them to
        // journalCommentSync(true) and journalCommentSync(false).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载数据");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开获取数据");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        journalCommentSync(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        journalCommentSync(false);
                    }

                });
    }

    public void autoRefresh(){

        //刷新数据
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        },800);

    }

    /**
     * Hides the list's loading indicator; called from both the success and failure callbacks so
     * the spinner stops either way.
     */
    public void onRefreshComplete() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on first creation.
        autoRefresh();
    }

    @Override
    public void onDestroy()  {

        super.onDestroy();
    }


    /**
     * 同步动态回复
     */
    public synchronized void journalCommentSync(boolean down){
        HealthDayLog.i(TAG, "journalCommentSync()");
        // Size captured before sending; the callback passes this value to successSyncJournalCom to
        // choose where new replies are inserted.
        final int listCount = journalCommentList.size();
        String jsonData = "";
        try {
            JSONObject mJSONObject = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetJournalCommentListReq);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("journalid", mJournal.getJournalid());
            // With replies already loaded, the window is anchored on a held reply's savedate; with
            // none, it covers the last year up to now.
            if (listCount > 0){
                if (down){
                    // Pull-down starts from the savedate of the first reply held, leaves et empty
                    // and sets d to 1.
                    jsonObject.put("st", journalCommentList.get(0).getSavedate());
                    jsonObject.put("et", "");
                    jsonObject.put("c", 0);
                    jsonObject.put("d", 1);
                }else{
                    // Pull-up ends at the oldest reply held and starts one calendar year before
                    // it; for a savedate S in seconds, st becomes S converted to milliseconds,
                    // moved back one year and divided back to seconds, e.g. 31,536,000 seconds
                    // less when that year has 365 days.
                    JournalComment mJournalComment = journalCommentList.get(listCount - 1);
                    jsonObject.put("et", mJournalComment.getSavedate());

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(mJournalComment.getSavedate() * 1000L);
                    cal.add(Calendar.YEAR,-1);
                    jsonObject.put("st", cal.getTimeInMillis() / 1000);

                    jsonObject.put("c", 0);
                    jsonObject.put("d", 0);
                }
            } else {
                // Empty list: st is one year before the current time, in seconds; the direction
                // flag is ignored here.
                Calendar cal = Calendar.getInstance();
                jsonObject.put("et", "");
                cal.add(Calendar.YEAR,-1);
                jsonObject.put("st", cal.getTimeInMillis() / 1000);
                jsonObject.put("et", "");
                jsonObject.put("c", 0);
                jsonObject.put("d", 0);
            }
            jsonObject.put("e", 10);
            jsonObject.put("s", "");
            // The request fields go under "body" of the base JSON that HealthDayApplication builds
            // for this command.
            mJSONObject.put("body", jsonObject);
            jsonData = mJSONObject.toString();
            HealthDayLog.i(TAG, "==journalCommentSync=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        // Posts the JSON as application/json to the app server; the handler below runs
        // asynchronously after this method has returned.
        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stopped before parsing, so a malformed response cannot leave the list stuck in
                // the refreshing state.
                onRefreshComplete();

                if (responseBody.length > 0) {
                    String response = new String(responseBody);
                    HealthDayLog.i(TAG, "==onSuccess====" + response);
                    // 下载完成后处理数据
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        int status = jsonObject.getInt("status");
                        // Only a status of 0 with a present, non-null "list" reaches
                        // successSyncJournalCom; anything else leaves the list unchanged.
                        if (status == 0) {
                            JSONObject body = jsonObject.getJSONObject("body");
                            if (body.has("list") && !body.isNull("list")) {
                                JSONArray data = body.getJSONArray("list");
                                successSyncJournalCom(data, listCount, down);
                            }
                        }
                    } catch (JSONException e1) {
                        HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                onRefreshComplete();
            }
        });
    }

    /**
     * 将同步到的回复加入列表
     * @param jsonArray
     */
    public void successSyncJournalCom(JSONArray jsonArray, int listCount, boolean down){
        // A null array skips parsing, but the adapter is still notified below.
        if (jsonArray != null) {
            try {
                // fastjson maps the array's objects onto JournalComment beans; a parse error is
                // caught below, and any replies already added remain in the list.
                List<JournalComment> tmpJournalCommentList = JSON.parseObject(jsonArray.toString(), new TypeReference<List<JournalComment>>() {});
                for (int i = 0; i < tmpJournalCommentList.size(); i++) {
                    HealthDayLog.i(TAG,"successSyncJournal="+tmpJournalCommentList.get(i).toString());

                    //添加
                    if (down){
                        if (listCount > 0){
                            journalCommentList.add(0,tmpJournalCommentList.get(i));
                        }else{
                            journalCommentList.add(tmpJournalCommentList.get(i));
                        }
                    }else{
                        journalCommentList.add(tmpJournalCommentList.get(i));
                    }
                }
            } catch (Exception e1) {
                HealthDayLog.e(TAG, "===successSyncJournal error===" + e1.toString());
            }

        }
        // Redraws from the shared list whether the parse succeeded, partly succeeded or failed.
        mJournalCommentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /*自定义点击视框监听类*/
    class PicOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String picUrl = (String) view.getTag();

            Intent intent = new Intent();
            intent.putExtra("MSG_CONTENT", picUrl);
            intent.putExtra("MSG_URL", "");
            intent.setClass(JournalDetailsActivity.this, ShowPhotoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Adapter over the activity's reply list; it reads the list live, so changes appear after
     * notifyDataSetChanged.
     */
    class JournalCommentAdapter extends BaseAdapter {

        List<JournalComment> journalCommentList;
        String readCountStr;
        String reCommentStr;
        /**
         * The constructor overwrites this default of 30 with the dimension resource.
         */
        int comPicWH = 30;                           //默认大小
        int comPicMargin;
        public JournalCommentAdapter(List<JournalComment> journalCommentList){
            this.journalCommentList = journalCommentList;
            this.readCountStr = getString(R.string.reading_count);
            this.reCommentStr = getString(R.string.re_comment_count);
            comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
            comPicMargin = getResources().getDimensionPixelSize(R.dimen.comment_img_margin);
        }

        @Override
        public int getCount() {
            return journalCommentList.size();
        }

        @Override
        public Object getItem(int position) {
            return journalCommentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever replies are inserted at the
            // top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled; every field is reset below, so a reused row shows none of its
            // previous reply.
            if (convertView == null) {
                convertView = mFactory.inflate(R.layout.alarm_comment_listview_item, parent, false);
            }
            JournalComment journalComment = journalCommentList.get(position);
            TextView alarm_type  = (TextView) convertView.findViewById(R.id.alarm_type);
            // The type and date header fields of the shared row layout are hidden; the reply time
            // goes in alarm_handle_datetime.
            alarm_type.setVisibility(View.GONE);
            TextView alarm_warningdate  = (TextView) convertView.findViewById(R.id.alarm_warningdate);
            alarm_warningdate.setVisibility(View.GONE);
            TextView alarm_comment  = (TextView) convertView.findViewById(R.id.alarm_comment);
            TextView alarm_handle_datetime  = (TextView) convertView.findViewById(R.id.alarm_handle_datetime);
            TextView handle_way  = (TextView) convertView.findViewById(R.id.handle_way);
            ImageView alarm_img  = (ImageView) convertView.findViewById(R.id.alarm_img);
            TextView alarm_name  = (TextView) convertView.findViewById(R.id.alarm_name);
            LinearLayout comment_img_ll  = (LinearLayout) convertView.findViewById(R.id.comment_img_ll);

            alarm_comment.setText(journalComment.getContent());
            alarm_handle_datetime.setText(Util.formatDateTime(journalComment.getSavedate()*1000L,"yyyy-MM-dd HH:mm"));

            ImageUtil.getInstance().loadImage(JournalDetailsActivity.this,journalComment.getHead(), alarm_img);
            alarm_name.setText(journalComment.getName());

            // A recycled row still holds the previous reply's thumbnails, so they are cleared
            // before this reply's URLs are split on '|' and added.
            comment_img_ll.removeAllViews();
            String url = journalComment.getUrl();
            if (url!=null && url.length()>0){
                String[] urlArray = url.split("[|]");
                for (int i=0; i<urlArray.length; i++) {
                    ImageView iv = new ImageView(JournalDetailsActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(comPicWH, comPicWH);
                    params.rightMargin = comPicMargin;
                    comment_img_ll.addView(iv, params);
                    iv.setOnClickListener(mPicOnClickListener);
                    iv.setTag(urlArray[i]);
                    ImageUtil.getInstance().loadImage(JournalDetailsActivity.this,urlArray[i], iv);
                }
            }
            return convertView;
        }
    }
}
