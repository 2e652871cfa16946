/*
 * Applies the server's reply to a fetal movement sync to the local ORMLite table. Parsing collects
 * per-record results from "changed_rets" into FetalRet items and collects server records from
 * "fetals". Then, if ret is 0 or 1 and a DaoHelper exists, the results are applied to matching
 * local rows by sync id, server records missing locally are added, and the local totals are
 * counted. The getters report the server's total, the local row count and how many rows still need
 * sync.
 */
package com.zenvomex.pregnant.rsp;

import com.google.gson.stream.JsonReader;
import com.j256.ormlite.dao.Dao;
import com.zenvomex.base.net.BaseResponse;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.record.FetalMovement;
import com.zenvomex.pregnant.record.FetalMovementDao;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FetalMovementSyncRsp extends BaseResponse implements Serializable {
    public static final List<String> REQ_LITE = new ArrayList<String>();
    List<FetalRet> fetalRets = new ArrayList<FetalRet>();
    List<FetalMovement> fetals = new ArrayList<FetalMovement>();
    /**
     * The value -1 means the count step did not run: there was no DaoHelper, ret was neither 0 nor
     * 1, or a SQLException was thrown before this field was assigned.
     */
    long need_sync_count = -1;
    long remote_total_count;
    long local_total_count;

    public FetalMovementSyncRsp() {

    }

    static {
        REQ_LITE.add("fetal_id");
        REQ_LITE.add("sync_id");
        REQ_LITE.add("last_modified");
        REQ_LITE.add("start_time");
        REQ_LITE.add("proid");
        REQ_LITE.add("count");
        REQ_LITE.add("sync_time");
    }

    @Override
    protected int parser(String jsonString) {
        String content = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
        JsonReader reader = new JsonReader(new StringReader(content));
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("ret")) {
                    ret = Long.parseLong(reader.nextString());
                } else if (key.equals("reason")) {
                    reason = reader.nextString();
                } else if (key.equals("changed_rets")) {
                    FetalRet.parser(reader, fetalRets);
                } else if (key.equals("fetals")) {
                    FetalMovement.parser(reader, fetals);
                } else if (key.equals("total_counts")) {
                    // The key read here is "total_counts"; the field stays 0 when that key is
                    // absent.
                    remote_total_count = Long.parseLong(reader.nextString());
                } else {
                    reader.nextString();
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        DaoHelper daoHelper = PregnantApp.getDataHelper();

        if (daoHelper != null && (ret == 0 || ret == 1)) {
            try {
                Dao<FetalMovement, Integer> fetalDao = daoHelper.getFetalMovementDao();
                FetalMovementDao dao = new FetalMovementDao();
                for (FetalRet fetal : fetalRets) {
                    FetalMovement temp = dao.findBySyncId(fetalDao, fetal.sync_id);
                    // A result whose sync id matches no local row is ignored.
                    if (temp == null) continue;
                    // A ret of 0 settles the row: a row flagged as deleted is removed locally, and
                    // any other row is marked as not needing sync and given the server's sync time
                    // and fetal id.
                    if (fetal.ret == 0) {
                        if (temp.getDeleted() == 1) {
                            dao.remove(fetalDao, temp);
                        } else {
                            temp.setNeedSync(0);
                            temp.setSyncTime(fetal.sync_time);
                            temp.setRemoteId(fetal.fetal_id);
                            dao.update(fetalDao, temp);
                        }
                    } else {
                        // For a non-zero ret, only the sync time is written, and needSync is left
                        // unchanged.
                        temp.setSyncTime(fetal.sync_time);
                        dao.update(fetalDao, temp);
                    }
                }

                for (FetalMovement fetal : fetals) {
                    String sync_id = fetal.getSyncId();
                    FetalMovement temp = dao.findBySyncId(fetalDao, sync_id);
                    // A server record is inserted only when no local row has the same sync id, so
                    // an existing local row with that id is kept as it is.
                    if (temp == null) {
                        dao.add(fetalDao, fetal);
                    }
                }
                // Both counts run after the two loops, so they reflect the removals, updates and
                // inserts made above.
                local_total_count = dao.count(fetalDao);
                need_sync_count = dao.loadNeedSyncCount(fetalDao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public long getNeedSyncCount() {
        return need_sync_count;
    }

    public long getRemoteTotalCount() {
        return remote_total_count;
    }

    public long getLocalTotalCount() {
        return local_total_count;
    }

    /**
     * One entry of "changed_rets": the server's result code for a local record, identified by
     * sync_id, together with the server's fetal id and sync time.
     */
    private static class FetalRet {
        long ret;
        long fetal_id;
        long sync_time;
        String sync_id;

        static void parser(JsonReader reader, List<FetalRet> items) {
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    FetalRet temp = FetalRet.parser(reader);
                    // Entries whose object read failed come back null and are left out.
                    if (temp != null) items.add(temp);
                }
                reader.endArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        static FetalRet parser(JsonReader reader) {
            FetalRet temp = new FetalRet();

            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if (key.equals("ret")) {
                        temp.ret = Long.parseLong(reader.nextString());
                    } else if (key.equals("sync_id")) {
                        temp.sync_id = reader.nextString();
                    } else if (key.equals("sync_time")) {
                        // Scaled by 1000 on read, so a server value of 5 is stored as 5000.
                        temp.sync_time = Long.parseLong(reader.nextString()) * 1000;
                    } else if (key.equals("fetal_id")) {
                        temp.fetal_id = Long.parseLong(reader.nextString());
                    } else {
                        reader.nextString();
                    }
                }

                reader.endObject();
                return temp;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns null after a read error, so a half-read entry is never added.
            return null;
        }
    }
}
