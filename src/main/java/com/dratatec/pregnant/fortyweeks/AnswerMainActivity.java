/*
 * Shows one question with its author details and keywords, and below it a pull-to-refresh list of
 * its answers. createIntent stores the question in a static field that initSettings reads, so the
 * intent alone cannot start this screen. LoadAnswersTask fetches answers on a background thread
 * into newAnswers or olderAnswers, and loadCallback merges them into the adapter's list when it
 * finishes: pulling down fetches answers newer than the first id, and reaching the end fetches
 * ones older than the last id. Each row can report an answer, after a confirm dialog for non-admin
 * users, or open a reply editor.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import util.DateFormatter;

import api.ApiException;

import task.ApiTask;
import task.BaseTaskListener;
import task.ResultCode;
import task.TaskCallback;
import task.TaskParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import data.Answer;
import data.Ask;
import data.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pregnant.PregnantApp;

import ui.loading.LoaderFactory;
import ui.base.BaseSherlockActivity;
import ui.base.LoadingIndicator;

public class AnswerMainActivity extends BaseSherlockActivity {
    final static String TAG = AnswerMainActivity.class.getSimpleName();

    /**
     * Extra telling initSettings whether the question's author is the current user; it decides
     * whether the user is sent with answer requests.
     */
    private static final String EXTRA_IS_USER_SELF = "is_user_self";

    private PullToRefreshListView listView;

    // 回复列表
    private ArrayList<Answer> answers = null;

    /**
     * Created with the activity on the main thread, so runnables posted from the report threads
     * run there and can show toasts.
     */
    Handler handler = new Handler() {};

    // 回复列表适配器
    private ArrayAdapter<Answer> adapter;

    /**
     * Static, so it holds the last question passed to createIntent across instances; initSettings
     * fails when it is null.
     */
    private static Ask askData;

    // 加载指示器
    private LoadingIndicator progressHandle;

    // 加载任务对象
    private ApiTask loadTask = new LoadAnswersTask();

    /**
     * Filled by the background task for action 1 and drained by loadCallback; olderAnswers plays
     * the same role for action 2.
     */
    private ArrayList<Answer> newAnswers = new ArrayList<Answer>();

    private ArrayList<Answer> olderAnswers = new ArrayList<Answer>();

    private boolean isUserSelf = false;

    TextView answerButton;

    /**
     * Set to this activity in initSettings and used as the context for launches, dialogs and
     * toasts from inner listeners.
     */
    Context context2;



    private View.OnClickListener keywordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each keyword view opens a search for the matching keyword of the question; the
            // answer button opens the editor for the question itself.
            switch (v.getId()) {
                case R.id.keyword1:
                    Intent intent = KeySearchResultActivity.newIntent(askData.keyword1);
                    launchActivity(context2, intent);
                    break;
                case R.id.keyword2:
                    Intent intent2 = KeySearchResultActivity.newIntent(askData.keyword2);
                    launchActivity(context2, intent2);
                    break;
                case R.id.keyword3:
                    Intent intent3 = KeySearchResultActivity.newIntent(askData.keyword3);
                    launchActivity(context2, intent3);
                    break;
                case R.id.answer_btn:
                    Intent intent4 = AskEditActivity.editQuestionIntent(askData);
                    launchActivity(context2, intent4);
                    break;
            }
        }
    };

    // 生成新的意图
    public static Intent createIntent(Ask ask) {
        if (ask == null) {
            return null;
        }

        // Whether the asker is the current user goes into the intent as a boolean extra; the
        // question itself is kept in the static askData, not in the intent, so this method must
        // run before the screen starts.
        boolean userSelf = true;
        UserProfile askUser = ask.getUser();
        UserProfile self = PregnantApp.instance.getCurrentUser();// 当前活动⽤户实例
        if (askUser.isSameUser(self)) {
            userSelf = true;
        } else {
            userSelf = false;
        }

        Intent intent = new Intent("com.dratatec.pregnant.fortyweek.ANSWER.MAIN");
        if (userSelf == true) {
            intent.putExtra(EXTRA_IS_USER_SELF, true);
        } else {
            intent.putExtra(EXTRA_IS_USER_SELF, false);
        }

        askData = ask;

        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean initSettings(Bundle savedInstanceState) {
        if (!super.initSettings(savedInstanceState)) {
            return false;
        }

        // 没有标题栏的窗口
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context2 = this;

        // Without a question stored by createIntent there is nothing to show, so setup fails.
        if (askData == null) return false;
        isUserSelf = getIntent().getBooleanExtra(EXTRA_IS_USER_SELF, false);

        // 准备回复详情布局
        setContentView(R.layout.answermain);

        progressHandle = LoaderFactory.create(LoaderFactory.LoaderType.PROGRESS);

        TextView nickname = (TextView)findViewById(R.id.nickname);
        // An empty nickname falls back to the default nickname string; answer rows do the same.
        if(askData.getUser().getNickname().length()>0){
            nickname.setText(askData.getUser().getNickname());
        }else {
            nickname.setText(getString(R.string.default_nickname));
        }

        TextView content = (TextView)findViewById(R.id.content);
        content.setText(askData.getContent());

        ImageView userProfile = (ImageView)findViewById(R.id.user_profile);
        askData.getUser().loadAvatar(userProfile);

        TextView dateTime = (TextView)findViewById(R.id.date);
        dateTime.setText(DateFormatter.formatDate(askData.getTime()) + " " + DateFormatter.formatTime(askData.getTime()));

        TextView weeks = (TextView)findViewById(R.id.weeks);
        // An expected date with a time of 0 or less counts as unset and shows the not-set text
        // instead of the week count.
        if(askData.getUser().getExpectedDate().getTime() > 0) {
            weeks.setText(getString(R.string.pragnant_weeks_prestr) + askData.getUser().getExpectedDate().getWeeksText(context2));
        }else {
            weeks.setText(getString(R.string.not_set_expected));
        }

        LinearLayout keywords = (LinearLayout) findViewById(R.id.keywords);
        // The keyword row is hidden only when all three keywords are empty, lengths 0+0+0; any
        // non-empty keyword shows all three views, underlined and clickable.
        if(( askData.keyword1.length()+askData.keyword2.length() +askData.keyword3.length() ) == 0){
            keywords.setVisibility(View.GONE);
        }else{

            keywords.setVisibility(View.VISIBLE);

            TextView keyword1 = (TextView)findViewById(R.id.keyword1);
            keyword1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            keyword1.setText(askData.keyword1);
            TextView keyword2 = (TextView)findViewById(R.id.keyword2);
            keyword2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            keyword2.setText(askData.keyword2);
            TextView keyword3 = (TextView)findViewById(R.id.keyword3);
            keyword3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            keyword3.setText(askData.keyword3);
            keyword1.setOnClickListener(keywordClickListener);
            keyword2.setOnClickListener(keywordClickListener);
            keyword3.setOnClickListener(keywordClickListener);
        }
        answerButton = (TextView)findViewById(R.id.answer_btn);
        answerButton.setOnClickListener(keywordClickListener);

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Records the refresh time on the pull header before starting the load.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // 重新加载最新的帖子列表
                AnswerMainActivity.this.loadNewer();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end asks for older answers (action 2) below the id of the last
                // answer, with -1 as the upper bound; with an empty list the lower bound is 0.
                AnswerMainActivity.this.loadAnswers(-1, answers.size() > 0 ? answers.get(answers.size() - 1).getId() : 0, 2);
            }
        });

        final ListView actualListView = listView.getRefreshableView();

        // The adapter is bound to this list, so loadCallback edits it in place and then notifies
        // the adapter.
        answers = new ArrayList<Answer>();
        adapter = new AnswerAdapter(this,answers);
        actualListView.setAdapter(adapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
            }
        });

        // The first load goes through loadNewer; with the list still empty it sends upper id 0,
        // lower id -1 and action 1.
        this.loadNewer();

        return true;
    }

    // Adapter
    private final class AnswerAdapter extends ArrayAdapter<Answer> {

        public AnswerAdapter(Activity context, List<Answer> sp) {
            super(context, 0, sp);
        }

        /**
         * Rows are recycled: a new row inflates the layout and caches its views in an
         * AnswerViewHolder stored as the tag, while a reused row reads the holder back. Binding
         * then sets every field again and re-tags both panels with the current answer, so the
         * holder's listener acts on the row's present answer rather than the one the view was
         * created for.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 获取指定位置的回复详情
            Answer answer = answers.get(position);

            AnswerViewHolder viewHolder;

            if (convertView == null) {
                // 加载布局
                convertView = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.answeritem, null);

                // 创建视图循环器
                viewHolder = new AnswerViewHolder();

                // 为视图容器中的部件赋值
                viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                viewHolder.complaintPanel = (LinearLayout) convertView.findViewById(R.id.complaintPanel);
                viewHolder.profileImage = (ImageView) convertView.findViewById(R.id.user_profile);
                viewHolder.replyPanel = (LinearLayout) convertView.findViewById(R.id.replyPanel);
                viewHolder.weeksView = (TextView) convertView.findViewById(R.id.weeks);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (AnswerViewHolder) convertView.getTag();
            }


            answer.getUser().loadAvatar(viewHolder.profileImage);

            if(answer.getUser().getNickname().length()>0){
                viewHolder.nicknameView.setText(answer.getUser().getNickname());
            }else {
                viewHolder.nicknameView.setText(getString(R.string.default_nickname));
            }

            viewHolder.contentView.setText(answer.getContent());

            viewHolder.complaintPanel.setOnClickListener(viewHolder.clickListener);
            viewHolder.complaintPanel.setTag(answer);

            if(answer.getUser().getExpectedDate().getTime() > 0){
                viewHolder.weeksView.setText(getString(R.string.pragnant_weeks_prestr) +answer.getUser().getExpectedDate().getWeeksText(context2));
            }else {
                viewHolder.weeksView.setText(getString(R.string.not_set_expected));
            }

            viewHolder.dateView.setText(DateFormatter.formatDate(answer.getTime()) + " " + DateFormatter.formatTime(answer.getTime()));

            viewHolder.replyPanel.setOnClickListener(viewHolder.clickListener);
            viewHolder.replyPanel.setTag(answer);


            return convertView;
        }

    }


    // 加载回复的异步任务
    final class LoadAnswersTask extends ApiTask {

        @Override
        protected final ResultCode runInBackground(TaskParams... params) {

            // Only the first parameter set is used; action 1 fills newAnswers, action 2 fills
            // olderAnswers, and any other action fetches nothing but still returns OK.
            TaskParams param = params[0];
            try {
                int upperId = param.getInt("top_id");
                int lowerId = param.getInt("bottom_id");
                int askId = param.getInt("ask_id");
                UserProfile user = (UserProfile)param.get("user");
                switch (param.getInt("action")) {
                    case 1: // 获取比lastIndex更⼤的最新帖⼦
                        newAnswers = appState.getAnswers(user,askId,upperId,lowerId);
                        break;

                    case 2: // 获取比lastIndex更⼩的旧帖⼦
                        olderAnswers = appState.getAnswers(user,askId,upperId,lowerId);
                        break;

                    default:
                        break;
                }

            } catch (ApiException e) {
                // API and I/O failures are both logged and reported as IO_ERROR, leaving the
                // target list as it was.
                e.printStackTrace();

                return ResultCode.IO_ERROR;

            } catch (IOException e) {
                e.printStackTrace();

                return ResultCode.IO_ERROR;
            }

            return ResultCode.OK;
        }
    }

    TaskCallback loadCallback = new BaseTaskListener() {
        // 任务名称
        @Override
        public String getName() {
            return "AllAskTask";
        }

        // 完成时
        @Override
        public void onFinished(ResultCode resultCode) {
            // The merge runs whatever the result code is, and null lists are skipped. Newer
            // answers are reversed and then each inserted at index 0, which keeps their order:
            // [a,b,c] becomes [c,b,a], and inserting c, b, a at the front leaves a,b,c ahead of
            // the existing answers.
            if(newAnswers!=null){
                Collections.reverse(newAnswers);

                for (Answer answer : newAnswers)
                    answers.add(0, answer);

                // Clearing after merging stops the same answers from being added again by a later
                // callback.
                newAnswers.clear();
            }
            if(olderAnswers!=null){
                // Older answers are appended in the order received.
                for (Answer answer : olderAnswers)
                    answers.add(answer);

                olderAnswers.clear();
            }
            adapter.notifyDataSetChanged();

            // 停⽌刷新的动画
            listView.onRefreshComplete();
        }
    };

    // 加载比当前第一条更新的回复
    private void loadNewer() {
        // Asks for answers newer than the first one shown (action 1), with -1 as the lower bound
        // and 0 as the upper bound when the list is empty.
        loadAnswers(answers.size() > 0 ? answers.get(0).getId() : 0L, -1L, 1);
    }

    // 加载帖⼦列表
    // 执行一个异步操作去获取帖子
    private void loadAnswers(long upperId, long lowerId, int dataId) {
        // 仅当加载任务不存在或者状态已经结束时，才执行新的加载操作
            if (loadTask == null || (loadTask.getStatus() != AsyncTask.Status.RUNNING)) {

                    // A fresh task is made for each load because an AsyncTask instance can run
                    // only once; a request made while a load is still running is dropped, not
                    // queued.
                    loadTask = new LoadAnswersTask();
            // 注册异步任务加载完成后的回调监听器
            loadTask.setCallback(loadCallback);

            // 设置任务参数
            TaskParams params = new TaskParams();
            // dataId becomes the action the task switches on, 1 for newer and 2 for older.
            params.put("top_id", Long.valueOf(upperId));
            params.put("bottom_id", Long.valueOf(lowerId));
            // The current user is sent only when viewing one's own question; otherwise the user
            // parameter is null.
            if(isUserSelf) {
                params.put("user" , app.getCurrentUser());
            }else {
                params.put("user" , null);
            }

            params.put("action", Integer.valueOf(dataId));
            params.put("ask_id", Long.valueOf(askData.getId()));

            loadTask.execute(params);// 启动异步任务(AsyncTask)
        }

    }
    // 帖⼦视图循环器，优化⽤⼾的使⽤性能
    final class AnswerViewHolder {
        TextView nicknameView;
        TextView contentView;
        LinearLayout complaintPanel;
        ImageView profileImage;
        LinearLayout replyPanel;
        TextView weeksView;
        TextView dateView;
        /**
         * Holds the confirm dialog shown by this holder so its confirm and cancel buttons can
         * dismiss it.
         */
        Dialog dialog  = null;

        // in answer item
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                switch (v.getId()) {
                    case R.id.complaintPanel:
                        final Answer answer = (Answer) v.getTag();
                        // Non-admin users must confirm in a dialog before the report is sent;
                        // admins skip the dialog and report at once.
                        if (!app.getCurrentUser().isAdmin()) {
                            View dialogView = AnswerMainActivity.this.getLayoutInflater().inflate(R.layout.normal_confirm_dialog, null);
                            TextView confirmBtn = (TextView) dialogView.findViewById(R.id.confirm_btn);
                            // The answer rides on the confirm button's tag, so its listener reads
                            // the row that was tapped when the dialog was built.
                            confirmBtn.setTag(answer);
                            TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancel_btn);
                            confirmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Answer confirmed = (Answer) v.getTag();
                                    String username = app.getCurrentUser().toString();

                                    // A non-admin who already reported this answer only gets a
                                    // hint; otherwise the answer is marked locally first, so a
                                    // second tap is refused even before the server replies, and
                                    // the report runs on a background thread.
                                    if( !app.getCurrentUser().isAdmin() && confirmed.isComplained()){
                                        Toast.makeText(context2,R.string.answer_complianted_hint,Toast.LENGTH_SHORT).show();
                                    }else{
                                        if( !app.getCurrentUser().isAdmin())confirmed.markComplained();
                                    new Thread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                appState.report(confirmed.getId(), app.getCurrentUser().id, "COMPLAINT");
                                                // The thanks toast is posted through handler to the
                                                // main thread, and only after report returns without
                                                // throwing.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context2,R.string.answer_compliant_hint,Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            } catch (ApiException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                    }
                                    // The dialog closes on confirm in both branches, while the
                                    // report thread keeps running.
                                    dialog.dismiss();
                                }
                            });
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                }
                            });
                            final AlertDialog.Builder builder = new AlertDialog.Builder(AnswerMainActivity.this.context2);
                            AlertDialog alertDialog = builder.create();
                            dialog = alertDialog;
                            alertDialog.setView(dialogView, 0, 0, 0, 0);
                            alertDialog.show();
                            // show confirm dialog
                        } else {

                            String username = app.getCurrentUser().toString();

                            // Reached only by admins, so the answer is reported without being
                            // marked as complained.
                            if( !app.getCurrentUser().isAdmin() && answer.isComplained()){
                                Toast.makeText(context2,R.string.answer_complianted_hint,Toast.LENGTH_SHORT).show();
                            }else{
                                if( !app.getCurrentUser().isAdmin())answer.markComplained();
                                new Thread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            appState.report(answer.getId(), app.getCurrentUser().id, "COMPLAINT");

                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context2,R.string.answer_compliant_hint,Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } catch (ApiException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            }
                        }
                        break;
                    case R.id.replyPanel:
                        Answer answer2 = (Answer) v.getTag();
                        // Opens the reply editor for the tapped answer; a row with no tagged
                        // answer does nothing.
                        if (answer2 != null)
                            context2.startActivity(AskEditActivity.editReplyIntent(answer2));
                        break;

                    default:
                        break;
                }
            }
        };

    }

}
