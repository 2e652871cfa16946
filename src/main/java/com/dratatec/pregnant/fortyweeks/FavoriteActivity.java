/*
 * Shows the user's saved documents in a list, lets them delete one after a confirmation dialog,
 * and opens a document's page when its row is tapped. The favorites live in one static list shared
 * by every instance and by the static helpers, so other screens can keep it in step through
 * addFavorite and removeFavorite, or fill it synchronously with loadFavorites. onStart fills the
 * list on a background thread only when it is empty and no load is running. The result is swapped
 * in on the UI thread, and the adapter, which reads the static list on every call, is told to
 * redraw.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import data.DataHelper;
import data.Doc;
import data.DocLoader;
import data.Navigator;

import java.util.ArrayList;
import java.util.Iterator;

import ui.base.ActivityLauncher;
import ui.base.BaseSherlockActivity;
import ui.base.BaseSherlockFragmentActivity;
import util.CacheFiles;

public class FavoriteActivity extends BaseSherlockFragmentActivity {

    /**
     * Builds an implicit intent from an action string, so the system resolves it to whichever
     * activity declares that action.
     */
    public static Intent newIntent() {
        return new Intent("com.dratatec.pregnant.fortyweek.FAVORITE");
    }

    final static String TAG = FavoriteActivity.class.getSimpleName();

    /**
     * Set in onDestroy; the loader thread checks it after the query so results are not published
     * into a destroyed activity.
     */
    boolean destroyed = false;

    /**
     * Static, so it outlives any one activity; an empty list means "not loaded yet" to onStart,
     * loadFavorites, addFavorite and removeFavorite alike.
     */
    static ArrayList<Doc> favorites = new ArrayList<Doc>();

    private ListView listView;

    FavoriteAdapter adapter;

    /**
     * Non-null while a load is running; each return path of the loader and its normal end set it
     * back to null, so a later onStart can start another load.
     */
    Thread loadThread = null;

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A filled list is reused as is; for example, reopening the screen after a first load of 3
        // entries shows those 3 without querying the database again.
        if (favorites.size() > 0) {
            return;
        }

        if (loadThread != null) {
            return;
        }

        // Without external storage a short toast is shown and the list stays empty.
        if (!CacheFiles.isSdcardAvailable()) {
            Toast.makeText(context, R.string.error_sdcard_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // Load the favorites in the background and publish them on the UI thread
        loadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                DataHelper dataHelper = getDataHelper();
                // With the database closed the slot is freed and the list stays empty until the
                // next onStart.
                if (!dataHelper.isOpen()) {
                    loadThread = null;
                    return;
                }
                DocLoader docLoader = new DocLoader();
                @SuppressWarnings("rawtypes")
                final ArrayList<Doc> list = new ArrayList();
                try {
                    DocLoader.load(dataHelper.getDocDao(), list);
                    // Results arriving after onDestroy are dropped.
                    if (destroyed) {
                        loadThread = null;
                        return;
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Replacing the reference is enough, because FavoriteAdapter reads the
                            // static field on every call.
                            favorites = list;
                            Log.d(TAG, "run:size:" + list.size());
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
                loadThread = null;
            }
        });
        loadThread.start();

    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean initSettings(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        IntentFilter intentFilter = new IntentFilter(
                "com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");

        // The theme is applied before the base setup and the layout inflation so the created views
        // pick it up.
        setTheme(AppGlobals.getThemeResId());
        if (!super.initSettings(savedInstanceState)) {
            return false;
        }
        Intent intent = getIntent();
        setContentView(R.layout.favorite);
        setHeaderTitle(context.getString(R.string.navipage_my_favorite));
        listView = (ListView) findViewById(R.id.listview);
        adapter = new FavoriteAdapter();
        listView.setAdapter(adapter);
        // Tapping a row opens its document; the delete text in each row has its own listener, set
        // in getView.
        listView.setOnItemClickListener(new ItemClickListener());

        Navigator.setCurrent(100);
        return true;
    }

    // Only updates the cached list once it has been loaded
    public static void addFavorite(Doc doc) {
        if (favorites.size() <= 0) {
            return;
        }
        // A doc whose remote id is already present is skipped, so adding the same doc twice keeps
        // one entry.
        Iterator<Doc> iterator = favorites.iterator();
        while (iterator.hasNext()) {
            Doc item = iterator.next();
            if (item.getRemotedId() == doc.getRemotedId()) {
                return;
            }
        }
        favorites.add(doc);
    }


    /**
     * Removes the entry with the same remote id as doc and does nothing while the list is empty.
     * The scan runs to the end, so if ids repeat, the last match is the one removed.
     */
    public static void removeFavorite(Doc doc) {
        if (favorites.size() <= 0) {
            return;
        }
        Iterator<Doc> iterator = favorites.iterator();
        Doc existdoc = null;
        while (iterator.hasNext()) {
            Doc item = iterator.next();
            if (item.getRemotedId() == doc.getRemotedId()) {
                existdoc = item;
            }
        }
        if (existdoc != null) {
            favorites.remove(existdoc);
        }
    }

    /**
     * A synchronous form of the onStart load, callable with any BaseSherlockActivity. It runs the
     * query on the caller's thread and writes straight into the static list. It returns early when
     * the list is already filled, external storage is missing or the database is closed, and
     * errors are only logged.
     */
    public static void loadFavorites(BaseSherlockActivity _context) {
        if (favorites.size() > 0) {
            return;
        }
        if (!CacheFiles.isSdcardAvailable()) {
            return;
        }
        DataHelper dataHelper = _context.getDataHelper();
        DocLoader docLoader = new DocLoader();
        if (!dataHelper.isOpen()) {
            return;
        }
        ArrayList<Doc> list = new ArrayList();
        try {
            DocLoader.load(dataHelper.getDocDao(), favorites);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }



    }
    /**
     * Every call reads the static favorites list directly, so the count and rows follow whichever
     * list is current; item ids are just positions.
     */
    final class FavoriteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            Log.d(TAG, "size:" + favorites.size());
            return favorites.size();
        }

        @Override
        public Object getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Doc doc = favorites.get(position);
            // Recycled rows keep their ViewHolder in the tag, so the findViewById lookups happen
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.favoriteitem, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.deleteView = (TextView) convertView.findViewById(R.id.delete);
                holder.sourceView = (TextView) convertView.findViewById(R.id.from);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener and tag are reset on every bind because a recycled row may still carry
            // the doc of the row it showed before.
            holder.deleteView.setOnClickListener(deleteClickListener);
            holder.deleteView.setTag(doc);
            holder.titleView.setText(doc.getTitle());
            holder.descriptionView.setText(doc.getSummary());
            // The time field is always shown empty.
            holder.timeView.setText("");
            holder.sourceView.setText(doc.getSource());
            return convertView;
        }

        final class ViewHolder {
            ImageView imageView;
            TextView titleView;
            TextView descriptionView;
            TextView timeView;
            TextView sourceView;
            TextView deleteView;
        }
    }

    /**
     * Reads the doc stored on the delete view's tag and asks for confirmation before anything is
     * deleted.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Doc doc = (Doc) v.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setIcon(R.drawable.logo_small)
                    .setMessage(context.getString(R.string.omenu_favorite_delete_record))
                    .setPositiveButton(context.getString(R.string.omenu_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    try {
                                        DataHelper dataHelper = getDataHelper();
                                        // The database row is deleted first; if that throws, the
                                        // doc stays in the list and on screen. The doc is the same
                                        // instance getView took from favorites, so remove finds
                                        // it.
                                        dataHelper.getDocDao().delete(doc);
                                        favorites.remove(doc);
                                        adapter.notifyDataSetChanged();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    } catch (java.sql.SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(context.getString(R.string.omenu_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();

        }
    };

    private View.OnClickListener noOpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };


    final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The doc comes back through the adapter's getItem, that is favorites at this
            // position, and its remote id is passed to DocWebActivity, launched through the
            // hosting ActivityLauncher.
            Doc doc = (Doc) parent.getItemAtPosition(position);
            ((ActivityLauncher) context).launch(context, DocWebActivity.newIntent(doc.getRemotedId(), 100));
        }
    }

    ;
}
