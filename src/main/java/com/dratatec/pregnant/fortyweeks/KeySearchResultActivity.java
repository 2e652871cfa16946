/*
 * Shows the results of a keyword search in two tabs, documents and asks, over one pull-to-refresh
 * list whose adapter is swapped when a tab is clicked. initSettings reads the keyword from the
 * launching intent, wires the views and starts a document search. Clicking the ask tab starts the
 * ask search whenever its list is empty. Each search runs as an ApiTask whose background step
 * posts the found items to the main-thread handler, which appends them to the shared asks or docs
 * list. The task's callback then shows the list or an empty-result hint. The mode field decides
 * which task startSearch launches, which adapter is shown and where item clicks lead.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import task.ApiTask;
import task.BaseTaskListener;
import task.ResultCode;
import task.TaskCallback;
import task.TaskParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import util.DateFormatter;
import api.ApiException;
import data.Ask;
import data.Doc2;
import data.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pregnant.PregnantApp;

import ui.loader.LoaderFactory;
import ui.base.BaseSherlockActivity;
import ui.base.LoadingIndicator;

public class KeySearchResultActivity extends BaseSherlockActivity {
	private static final String LOG_TAG = KeySearchResultActivity.class
			.getSimpleName();
	/**
	 * Row adapter for the ask tab; getCount and getView read the outer asks field, which is the
	 * same list the search task appends to and the one passed to the superclass.
	 */
	private final class SearchedAskAdapter extends ArrayAdapter<Ask> {
		public SearchedAskAdapter(Activity context,
				List<Ask> objects) {
			super(context, 0, objects);
		}

		@Override
		public int getCount() {
			return asks.size();
		}
		
		/**
		 * Cached child views of one row, stored on the row's tag so a recycled row skips
		 * findViewById; each holder carries its own click listener for the reply and messages
		 * views.
		 */
		final class ViewHolder {
			TextView weeksView;
			TextView dateView;
			TextView messagesView;
			TextView nicknameView;
			ImageView profileImage;
			TextView contentView;
			LinearLayout replyLayout;
			private OnClickListener clickListener = new OnClickListener(){

				@Override
				public void onClick(View view) {
					Intent intent;
					switch (view.getId()) {
					case R.id.ask_item_reply:
						// The clicked view's tag holds the Ask for that row, set in getView on the
						// reply layout and the messages view.
						Ask ask = (Ask) view.getTag();
						if (ask != null) {
							ask.reply(activityContext);
						}
						break;
					case R.id.ask_item_messages:
						ask = (Ask) view.getTag();
						// The messages count opens the ask's detail screen with the tagged ask.
						intent = KeySearchedAskDetailActivity.createIntent(ask);
						launchActivity(activityContext, intent);
						break;
					case R.id.ask_item_complaint:
						final Ask tarAsk = (Ask) view.getTag();
						if (tarAsk != null) {
							// When the user is not logged in, the ask's complained flag blocks a
							// second report of the same Ask object with a hint toast; otherwise
							// the flag is set and the report goes on; logged-in users skip this
							// check.
							final Context context = activityContext;
							if (!app.getUser().isLoggedIn()) {
    							if (tarAsk.isComplained()) {
    								Toast.makeText(activityContext, R.string.answer_complianted_hint,
    										Toast.LENGTH_SHORT).show();
    								return;
    							} else {
    								tarAsk.markComplained();
    							}
                            }
							// The report is a network call through appState, so it runs on a new
							// thread; the success toast is posted to the main-thread handler, and
							// on ApiException or IOException the stack trace is printed with no
							// toast.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										appState.reportAsk(tarAsk.getId(), app.getUser().userId);
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(activityContext, R.string.answer_compliant_hint,
														Toast.LENGTH_SHORT).show();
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
						break;

					default:
						break;
					}
				}
			};
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// When the author is the signed-in user, the app's own profile object replaces it, so
			// the row shows that profile's weeks and image.
			Ask ask = asks.get(position);
			UserProfile profile = ask.getAuthor();
			if (profile.isSameUser(app.getUser())) {
				profile = app.getUser();
			}
			// A row is inflated only when no recycled view is passed in; the new holder goes on
			// its tag, and a recycled row reuses the holder from its tag.
			if (convertView == null) {
				LayoutInflater li = ((Activity) getContext()).getLayoutInflater();
				convertView = li.inflate(R.layout.askitem_searched, null);
				
				holder = new ViewHolder();
				holder.nicknameView = (TextView) convertView.findViewById(R.id.ask_nickname);
				holder.profileImage = (ImageView) convertView.findViewById(R.id.user_profile);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ask_item_reply);
				holder.weeksView = (TextView) convertView.findViewById(R.id.weeks);
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				holder.messagesView = (TextView) convertView.findViewById(R.id.ask_item_messages);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty nickname falls back to the default nickname string; the name is read from
			// the ask's author, not from the profile chosen above.
			if (ask.getAuthor().getNickname().length() > 0) {
				holder.nicknameView.setText(ask.getAuthor().getNickname());
			} else {
				holder.nicknameView.setText(getString(R.string.default_nickname));
			}
            
            holder.contentView.setText(ask.getContent());
            // The profile is reloaded and then its image is loaded into this row's image view.
            profile.reload();
            profile.loadImage(holder.profileImage);
            // The message count is wrapped in parentheses, so a count of 3 reads "(3)".
            holder.messagesView.setText("(" + ask.getMessageCount() + ")");
            holder.messagesView.setTag(ask);
            holder.messagesView.setOnClickListener(holder.clickListener);
            holder.replyLayout.setOnClickListener(holder.clickListener);
            ask.getAuthor().toString();
            // Weeks above zero show the prefix string plus the formatted weeks; zero or fewer show
            // the not-set hint.
            if (profile.getPregnancy().getWeeks() > 0) {
                holder.weeksView.setText(getString(R.string.pragnant_weeks_prestr)
                        + profile.getPregnancy().formatWeeks(activityContext));
            } else {
                holder.weeksView.setText(getString(R.string.not_set_expected));
            }
            holder.dateView.setText(DateFormatter.format(ask.getDate()));
			holder.replyLayout.setTag(ask);
			return convertView;
		}
		
	}
	
	/**
	 * Row adapter for the document tab; it reads the outer docs list and looks up the title and
	 * summary views on every call, with no holder.
	 */
	private final class SearchedDocAdapter extends ArrayAdapter<Doc2> {
		public SearchedDocAdapter(Activity context,
				List<Doc2> objects) {
			super(context, 0, objects);
		}

		@Override
		public int getCount() {
			return docs.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Doc2 doc = docs.get(position);
			if (convertView == null) {
				LayoutInflater li = ((Activity) getContext()).getLayoutInflater();
				convertView = li.inflate(R.layout.docitem_searched, null);
			}
			TextView titleView = (TextView) convertView.findViewById(R.id.doc_title);
			titleView.setText(doc.title);
			TextView summaryView = (TextView) convertView.findViewById(R.id.doc_summary);
			summaryView.setText(doc.summary);
			return convertView;
		}
	}

	private LoadingIndicator loadingIndicator;
    private ListView listView;
    /**
     * Holds askMode (1) or docMode (2); it picks the adapter, the task in startSearch, the empty
     * hint and the click target.
     */
    private int mode;
    private ArrayAdapter<Ask> askAdapter;
    private ArrayAdapter<Doc2> docAdapter;
    /**
     * Created in initSettings and shared by the adapters, the tasks' posted runnables and the
     * click handlers; they are changed only on the main thread.
     */
    private ArrayList<Ask> asks = null;
    private ArrayList<Doc2> docs = null;
    private TextView keyHint;
    private int askMode = 1;
    private int docMode = 2;
	private TextView docTab;
	private TextView askTab;
	private View allSelector;
	private View mySelector;
	private PullToRefreshListView resultList;
	private LinearLayout progressPanel;
	private ProgressBar progressBar;
	private TextView progressHint;
	private Context activityContext;
	LinearLayout searchButton;
	private String keyword = null;
	/**
	 * Handles the two tab headers and the search button; each tab click sets colours, the selector
	 * bar, mode and adapter, then either searches or shows the result state.
	 */
	private OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.navi_doc:
				docTab.setTextColor(getResources().getColor(R.color.grade_star_color));
				askTab.setTextColor(getResources().getColor(R.color.gray));

				allSelector.setVisibility(View.VISIBLE);
				mySelector.setVisibility(View.INVISIBLE);
				
				// mode must change before startSearch runs, because startSearch picks the task
				// from mode.
				mode = docMode;
				listView.setAdapter(docAdapter);
				
				// An empty list starts the search and shows the loading spinner; because a search
				// that found nothing leaves the list empty, each later click on this tab searches
				// again.
				if (docs.size() == 0) {
					startSearch(keyword);
					progressPanel.setVisibility(View.VISIBLE);
		    		progressBar.setVisibility(View.VISIBLE);
		    		progressHint.setText(getString(R.string.is_loading));
				} else {
					// mode was just set to docMode, so only the docs branch can run here.
					if (mode == askMode) {
				        if (asks.size() > 0)
				            showList();
				        else {
				            showEmptyMessage(getString(R.string.no_searched_asks_hint));
				        }
				    } else {
				        if (docs.size() > 0)
				            showList();
				        else {
				            showEmptyMessage(getString(R.string.no_searched_docs_hint));
				        }
				    }
				}
				docAdapter.notifyDataSetChanged();
				break;

			case R.id.navi_ask:
				docTab.setTextColor(getResources().getColor(R.color.gray));
				askTab.setTextColor(getResources().getColor(R.color.grade_star_color));
				
				allSelector.setVisibility(View.INVISIBLE);
				mySelector.setVisibility(View.VISIBLE);
				
				mode = askMode;
				listView.setAdapter(askAdapter);
				
				if (asks.size() == 0) {
					startSearch(keyword);
					progressPanel.setVisibility(View.VISIBLE);
		    		progressBar.setVisibility(View.VISIBLE);
		    		progressHint.setText(getString(R.string.is_loading));
				} else {
					// mode was just set to askMode, so only the asks branch can run here.
					if (mode == askMode) {
				        if (asks.size() > 0)
				            showList();
				        else {
				            showEmptyMessage(getString(R.string.no_searched_asks_hint));
				        }
				    } else {
				        if (docs.size() > 0)
				            showList();
				        else {
				            showEmptyMessage(getString(R.string.no_searched_docs_hint));
				        }
				    }
				}
				askAdapter.notifyDataSetChanged();
				break;
				
			// The search button opens the keyword selection screen.
			case R.id.search_btn:
				Intent keyIntent = KeySelectActivity.createIntent();
		        launchActivity(activityContext, keyIntent);
		        break;

			default:
				break;
			}
		}
    };
	/**
	 * Initial task instances; startSearch replaces a task with a new instance before each run,
	 * since an AsyncTask instance can be executed only once.
	 */
	private ApiTask docTask = new DocSearchTask();
	private ApiTask askTask = new AskSearchTask();

    /**
     * Builds the intent for this screen; initSettings reads the same "keyword" extra.
     */
    public static Intent newIntent(String keyword) {
        Intent intent = new Intent("com.dratatec.pregnant.fortyweek.SEARCH.RESULT");
        intent.putExtra("keyword", keyword);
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

    /**
     * Runs when a document search finishes, whatever the result code. It chooses list or empty
     * hint by the current mode, not by the task's kind, so a result arriving after a tab switch
     * updates the tab now shown.
     */
    TaskCallback docCallback = new BaseTaskListener() {
		@Override
		public void onTaskFinished(ResultCode result) {
		    if (mode == askMode) {
		        if (asks.size() > 0)
		            showList();
		        else {
		            showEmptyMessage(getString(R.string.no_searched_asks_hint));
		        }
		    } else {
		        if (docs.size() > 0)
		            showList();
		        else {
		            showEmptyMessage(getString(R.string.no_searched_docs_hint));
		        }
		    }
		    docAdapter.notifyDataSetChanged();
		    resultList.onRefreshComplete();
		}

		@Override
		public String getTaskName() {
		    return "searched docs";
		}
	};

	/**
	 * Shows the result list and hides the progress panel.
	 */
	private void showList() {
		resultList.setVisibility(View.VISIBLE);
		progressPanel.setVisibility(View.GONE);
	}

	/**
	 * Reuses the progress panel as an empty-result message, with the spinner hidden and the hint
	 * text replaced.
	 */
	private void showEmptyMessage(String text) {
		progressPanel.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		progressHint.setText(text);
	}
    
    /**
     * Same handling as docCallback but refreshes the ask adapter when an ask search finishes.
     */
    TaskCallback askCallback = new BaseTaskListener() {
		@Override
		public void onTaskFinished(ResultCode result) {
		    if (mode == askMode) {
		        if (asks.size() > 0)
		            showList();
		        else {
		            showEmptyMessage(getString(R.string.no_searched_asks_hint));
		        }
		    } else {
		        if (docs.size() > 0)
		            showList();
		        else {
		            showEmptyMessage(getString(R.string.no_searched_docs_hint));
		        }
		    }
		    askAdapter.notifyDataSetChanged();
		    resultList.onRefreshComplete();
		}

		@Override
		public String getTaskName() {
		    return "MineAskTask";
		}
	};
	/**
	 * Created on the main thread with the activity, so runnables posted from the tasks and the
	 * complaint thread run on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
    
    
	@Override
	protected void onDestroy() {
		// Running searches are cancelled so they stop with the activity; cancel(true) may
		// interrupt the background thread.
		if (askTask != null && askTask.getStatus() == AsyncTask.Status.RUNNING) {
            askTask.cancel(true);
        }
        if (docTask != null && docTask.getStatus() == AsyncTask.Status.RUNNING) {
        	docTask.cancel(true);
        }
		super.onDestroy();
	}

	@Override
    public final boolean initSettings(Bundle savedInstanceState) {
        if (! super.initSettings(savedInstanceState))
            return false;
        
        activityContext = this;
        
        // The keyword comes from the extra set by newIntent.
        keyword = getIntent().getStringExtra("keyword");
        
        if (keyword.length() == 0)
        	return false;
        MobclickAgent.onEvent(activityContext, "hy_ask");
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.key_search_result);
        
        loadingIndicator = LoaderFactory.create(LoaderFactory.LoaderType.PROGRESS);
        PregnantApp.setLoggingEnabled(activityContext, false);
        
        keyHint = (TextView)this.findViewById(R.id.key_hint);
    	keyHint.setText(getString(R.string.search_key_hint, keyword));
    	
        progressPanel = (LinearLayout) findViewById(R.id.prgPanel);
		progressHint = (TextView) findViewById(R.id.prgHint);

		progressBar = (ProgressBar) findViewById(R.id.prgsbar);
        
        docTab = (TextView) findViewById(R.id.navi_doc);
		askTab = (TextView) findViewById(R.id.navi_ask);
		docTab.setOnClickListener(tabClickListener);
		askTab.setOnClickListener(tabClickListener);

		docTab.setTextColor(getResources().getColor(R.color.grade_star_color));
		
		
		// The two bars under the tabs; the document bar starts visible and the ask bar hidden,
		// matching the initial doc mode.
		allSelector = findViewById(R.id.navi_selector_all);
		mySelector = findViewById(R.id.navi_selector_my);
		mySelector.setVisibility(View.INVISIBLE);
 
		
		// Set before startSearch below so the first search is the document search.
		mode = docMode;

		searchButton = (LinearLayout) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(tabClickListener);
		resultList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Pulling is disabled, and the refresh listener does nothing.
		resultList.setMode(Mode.DISABLED);
		resultList.a(new PullToRefreshBase.c_2() {

			@Override
			public void a() {
			}
		});
		
        listView = resultList.getRefreshableView(); 
        
        asks = new ArrayList<Ask>();
        docs = new ArrayList<Doc2>();
        // docs was just created, so this branch always runs. The task's posted append runs on the
        // main thread only after initSettings returns, and docAdapter is assigned by then.
        if (docs.size() == 0) {
            startSearch(keyword);
        }
        askAdapter = new SearchedAskAdapter(KeySearchResultActivity.this, asks);
        docAdapter = new SearchedDocAdapter(KeySearchResultActivity.this, docs);
        listView.setAdapter(docAdapter);
        // Item clicks skip position 0, and position p maps to element p - 1; for example tapping
        // position 3 in doc mode opens docs.get(2).
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = null;
                if (mode == docMode) {
                    if (position > 0) {
                        // A document opens in the web viewer at a page URL built from the document
                        // id plus the current user's name as a query parameter.
                        intent = NormalWebViewerActivity
                                .createIntent("http://www.app-host.example/pregnant.php/mc/doc/"
                                        + docs.get(position - 1).id
                                        + "?user_name="
                                        + app.getUser().getName());
                        launchActivity(activityContext, intent);
                    }
                } else if (mode == askMode) {
                    Ask ask;
                    if (position > 0) {
                        ask = asks.get(position - 1);
                        intent = KeySearchedAskDetailActivity.createIntent(ask);
                        launchActivity(activityContext, intent);
                    }
                }
            }
        });
        return true;
    }
	
	/**
	 * Background ask search driven by startSearch's params. The posted append runs even when the
	 * search reports false, so whatever was found is still shown.
	 */
	final class AskSearchTask extends ApiTask {
		@Override
		protected ResultCode runInBackground(TaskParams... params) {
			TaskParams p = params[0];
			try {
				int bottom_id = p.getInt("bottom_id");
				String keyword = p.getString("keyword");
				// The search fills a local list that is handed to the ask adapter's list on the
				// main thread; false becomes FAILED and exceptions become IO_ERROR.
				final ArrayList<Ask> found = new ArrayList<Ask>();
				boolean ok = appState.searchAsks(keyword, found, bottom_id);
				handler.post(new Runnable() {
					@Override
					public void run() {
						asks.addAll(found);
						askAdapter.notifyDataSetChanged();
					}
				});
				if (!ok) {
					return ResultCode.FAILED;
				}
			} catch (ApiException e) {
                e.printStackTrace();
				return ResultCode.IO_ERROR;
			} catch (IOException e) {
                e.printStackTrace();
				return ResultCode.IO_ERROR;
			}
			return ResultCode.OK;
		}
	}
	
	/**
	 * Background document search with the same result codes and main-thread append as
	 * AskSearchTask.
	 */
	final class DocSearchTask extends ApiTask {
		@Override
		protected ResultCode runInBackground(TaskParams... params) {
			TaskParams p = params[0];
			try {
				int bottom_id = p.getInt("bottom_id");
				String keyword = p.getString("keyword");
				// Results are moved into the docs list that docAdapter displays on the main thread.
				final ArrayList<Doc2> found = new ArrayList<Doc2>();
				boolean ok = appState.searchDocs(keyword, found, bottom_id);
				handler.post(new Runnable() {
					@Override
					public void run() {
						docs.addAll(found);
						docAdapter.notifyDataSetChanged();
					}
				});
				// false from searchDocs becomes FAILED; the items already found are still appended
				// by the posted runnable.
				if (!ok) {
					return ResultCode.FAILED;
				}
			} catch (ApiException e) {
                e.printStackTrace();
				return ResultCode.IO_ERROR;
			} catch (IOException e) {
                e.printStackTrace();
				return ResultCode.IO_ERROR;
			}
			return ResultCode.OK;
		}
	}

	/**
	 * Starts the search for the current mode's tab. A call while that tab's task is still running
	 * is ignored, so results are not appended twice. Otherwise a new task instance is created with
	 * its callback, bottom_id 0, the mode's action value and the keyword.
	 */
	private void startSearch(String keyword) {
		if (mode == docMode) {
		    if (docTask == null
		            || docTask.getStatus() != AsyncTask.Status.RUNNING) {
		    	docTask = new DocSearchTask();
		    	docTask.setCallback(docCallback);
		        TaskParams params = new TaskParams();
		        params.put("bottom_id", 0L);
                params.put("action", 4);
                params.put("keyword", keyword);
		        docTask.execute(params);
		    }
		} else {
			 Log.d(LOG_TAG, "Attempting get status task.");
			    if (askTask == null
			            || askTask.getStatus() != AsyncTask.Status.RUNNING) {
			        askTask = new AskSearchTask();
			        askTask.setCallback(askCallback);
			        TaskParams params = new TaskParams();
			        params.put("bottom_id", 0L);
	                params.put("action", 2);
	                params.put("keyword", keyword);
			        askTask.execute(params);
			    }
		}
	}

}
