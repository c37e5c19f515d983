/*
 * Keeps a paged ringtone list and feeds it to listeners, reading each page either from a local
 * history table or from the server. loadMore picks the source: a name equal to one of the eight
 * DBRingtonesManager history names is read synchronously from the database. Any other name goes
 * through RingtonesHandler as a search or a named list, and the reply is parsed on a background
 * thread in didLoadSuccess. nextPage, after, isFinished and isRefreshing carry paging state
 * between calls, and resetPageInfo sets them up for a fresh list.
 */
package org.galdalin.ringtonesen.data.network;

import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.ringtonesen.data.BaseDataInterface;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.listenter.RingtonesDataModelListenter;
import org.galdalin.ringtonesen.utils.AWUtils;

public class RingtonesDataModel extends BaseDataModel implements BaseDataInterface {

    /**
     * Page size for both sources; a local page shorter than this ends the list.
     */
    public static final int limit = 25;

    public String name;
    public String flag;
    public String sort;
    public boolean isSearch;
    /**
     * Sent as iw=1 or iw=0 with searches; true unless a caller changes it.
     */
    public boolean isKeyword;
    public ArrayList<Ringtone> ringtones = new ArrayList<>();
    private int nextPage;
    /**
     * Cursor value returned by the server in pagination.after and echoed back on the next request;
     * local histories ignore it.
     */
    private long after;
    public int total;
    public boolean isFinished;
    /**
     * Set at the start of loadMore and cleared on each exit path. On the network path it is
     * cleared on the background thread, possibly before the posted listener jobs have run.
     */
    public boolean isLoading;
    /**
     * Set by resetPageInfo and consumed by the first page that arrives, so the old list stays in
     * place until new data replaces it.
     */
    private boolean isRefreshing;
    public ArrayList<RingtonesDataModelListenter> listenters = new ArrayList<>();

    public RingtonesDataModel(RingtonesDataModelListenter l) {
        isKeyword = true;
        dataHandler = new RingtonesHandler();
        listenters.add(l);
    }

    public void resetPageInfo() {
        nextPage = 1;
        // local histories are paged from 0
        if (isLocalName())
            nextPage = 0;
        after = 0;
        isRefreshing = true;
        isFinished = false;
    }

    /**
     * A pending refresh starts the list over. The list handed to listeners is read on the UI
     * thread, so it is replaced, not changed.
     */
    private void startOverIfRefreshing() {
        if (isRefreshing) {
            ringtones = new ArrayList<Ringtone>();
            isRefreshing = false;
        }
    }

    private boolean isLocalName() {
        // getName turns a null name into an empty string, so the comparisons below cannot throw,
        // and the name field is non-null for the rest of loadMore.
        String name = getName();
        boolean isLocal = name.equals(DBRingtonesManager.LikeHistory)
                || name.equals(DBRingtonesManager.DownloadHistory)
                || name.equals(DBRingtonesManager.ListenHistory)
                || name.equals(DBRingtonesManager.ShareHistory)
                || name.equals(DBRingtonesManager.SetCallHistory)
                || name.equals(DBRingtonesManager.SetNotificationHistory)
                || name.equals(DBRingtonesManager.SetAlarmHistory)
                || name.equals(DBRingtonesManager.SetCrbtHistory);

        return isLocal;
    }

    public void loadMore() {
        isLoading = true;
        if (isLocalName()) {
            startOverIfRefreshing();
            // Runs on the caller's thread; listeners are notified before loadMore returns.
            ArrayList<Ringtone> aryCurrent = DBRingtonesManager.getDBRingtonesManager().queryHistories(name,
                    nextPage, limit);
            // An empty or null page still produces a success event, with that page passed as is,
            // followed by finished. After a refresh with nothing stored, the list is the empty one
            // made by startOverIfRefreshing.
            if (aryCurrent == null || aryCurrent.size() <= 0) {
                if (listenters != null) {
                    for (RingtonesDataModelListenter l : listenters) {
                        l.didLoadRingtonesSuccess(this, ringtones, aryCurrent);
                    }
                    isFinished = true;
                    for (RingtonesDataModelListenter l : listenters) {
                        l.didLoadRingtonesFinished(this);
                    }
                }
                total = 0;
                isLoading = false;
                return;
            }
            if (ringtones == null) {
                ringtones = aryCurrent;
            } else {
                ringtones.addAll(aryCurrent);
            }
            if (listenters != null) {
                for (RingtonesDataModelListenter l : listenters) {
                    l.didLoadRingtonesSuccess(this, ringtones, aryCurrent);
                }
            }
            // Example with 60 history rows: pages 0 and 1 return 25 each, and page 2 returns 10,
            // which is below limit and marks the list finished.
            if (aryCurrent.size() < limit) {
                isFinished = true;
                if (listenters != null) {
                    for (RingtonesDataModelListenter l : listenters) {
                        l.didLoadRingtonesFinished(this);
                    }
                }
            }
            nextPage++;
            total = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(name);
            isLoading = false;
        } else {
            // cancel runs before the handler builds the next request; the reply arrives later
            // through the callbacks below.
            cancel();
            RingtonesHandler ringtonesHandler = (RingtonesHandler) dataHandler;
            if (isSearch) {
                // name here is the field itself, already made non-null by the isLocalName check
                // above, so the encoder in RingtonesHandler does not receive null.
                ringtonesHandler.loadRingtonesForKeyword(name, nextPage, limit, after, isKeyword, this);
                getRequestQueue().add(ringtonesHandler.request);
            } else {
                ringtonesHandler.loadRingtonesForName(getName(), getFlag(), getSort(), nextPage, limit, after, this);
                getRequestQueue().add(ringtonesHandler.request);
            }
        }
    }

    public int getNextPage() {
        // Clamps to at least 1 and stores the result, so a 0 from resetPageInfo or a -1 from the
        // last server page reads as 1.
        if (nextPage <= 0) nextPage = 1;
        return nextPage;
    }

    public String getName() {
        if (name == null) name = "";
        return name;
    }

    public String getFlag() {
        if (flag == null) flag = "";
        return flag;
    }

    public String getSort() {
        if (sort == null) sort = "new";
        return sort;
    }

    @Override
    public void didLoadStart(BaseNetworkHandler handler) {
        if (listenters != null) {
            for (RingtonesDataModelListenter l : listenters) {
                l.didLoadRingtonesStart(this);
            }
        }
    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler handler, final JSONObject jsonObject) {
        // Parsing runs on an AsyncJob background thread; listener calls are posted back to the
        // main thread.
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    // A reply with a non-zero status notifies no listener; only isLoading is
                    // cleared.
                    if (jsonObject != null && jsonObject.getInt("status") == 0) {
                        Gson gson = new Gson();

                        // getJSONObject throws when the key is missing, so a reply without info or
                        // pagination ends in the JSONException handler with isLoading cleared and
                        // no event sent.
                        JSONObject infoJson = jsonObject.getJSONObject("info");
                        if (infoJson != null) {
                            if (infoJson.has("total"))
                                total = (Integer) infoJson.get("total");
                        }
                        JSONObject pageJson = jsonObject.getJSONObject("pagination");
                        if (pageJson != null) {
                            // A non-integer next_page throws ClassCastException, which the
                            // Throwable handler absorbs in the same silent way.
                            nextPage = (Integer) pageJson.get("next_page");
                            // Going through String.valueOf accepts after whether the JSON holds it
                            // as an Integer, a Long or a numeric string.
                            after = Long.valueOf(String.valueOf(pageJson.get("after")));
                        }
                        // the server signals the last page with next_page == -1
                        if (nextPage == -1)
                            isFinished = true;
                        else
                            isFinished = false;

                        JSONArray dataJson;
                        // A data value that is not an array is logged and handled like an empty
                        // page, which finishes the list.
                        if (jsonObject.get("data") instanceof JSONArray)
                            dataJson = jsonObject.getJSONArray("data");
                        else {
                            Logger.e("not array");
                            dataJson = null;
                        }
                        if (dataJson != null && dataJson.length() > 0) {
                            String ringtoneString = dataJson.toString();
                            if (ringtoneString != null && !"".equalsIgnoreCase(ringtoneString)) {
                                final ArrayList<Ringtone> packs = gson.fromJson(ringtoneString, new TypeToken<ArrayList<Ringtone>>() {
                                }.getType());
                                for (Ringtone pack : packs) {
                                    String dUrl = pack.getUrl();
                                    // Each stream address is replaced by the result of
                                    // AWUtils.decryptionUrl before the ringtone reaches any
                                    // listener.
                                    pack.setUrl(AWUtils.decryptionUrl(dUrl));
                                    // split "name-description" into its two parts
                                    String name = pack.getName();
                                    if (name != null) {
                                        // Splits at the first hyphen: "Rain-Soft piano" becomes
                                        // name "Rain" and description "Soft piano". "Rain-"
                                        // becomes "Rain" with the description left alone, and a
                                        // name without a hyphen is untouched.
                                        int index = name.indexOf("-");
                                        if (index != -1) {
                                            pack.setName(name.substring(0, index));
                                            if (name.length() > (index + 1)) {
                                                pack.setDescription(name.substring(index + 1));
                                            }
                                        }
                                    }
                                }
                                // The refresh reset happens only after the new page is parsed, so
                                // a reply that fails to parse leaves the old list intact.
                                startOverIfRefreshing();
                                if (packs != null && packs.size() > 0) {

                                    if (ringtones == null)
                                        ringtones = packs;
                                    else {
                                        // The copy gives the field a new list rather than changing
                                        // the one listeners already hold; the posted job reads the
                                        // field when it runs, not when posted.
                                        ringtones = new ArrayList<Ringtone>(ringtones);
                                        ringtones.addAll(packs);
                                    }

                                    if (listenters != null) {
                                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                            @Override
                                            public void doInUIThread() {
                                                for (RingtonesDataModelListenter l : listenters) {
                                                    l.didLoadRingtonesSuccess(RingtonesDataModel.this, ringtones, packs);
                                                }
                                            }
                                        });

                                    }
                                }
                            }
                        } else {
                            // An empty page finishes the list even if the server gave a next_page
                            // other than -1.
                            isFinished = true;
                            startOverIfRefreshing();
                            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                @Override
                                public void doInUIThread() {
                                    for (RingtonesDataModelListenter l : listenters) {
                                        l.didLoadRingtonesSuccess(RingtonesDataModel.this, ringtones, new ArrayList<Ringtone>());
                                    }
                                }
                            });

                        }

                        if (listenters != null && isFinished) {
                            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                @Override
                                public void doInUIThread() {
                                    for (RingtonesDataModelListenter l : listenters) {
                                        l.didLoadRingtonesFinished(RingtonesDataModel.this);
                                    }
                                }
                            });
                        }
                    }
                    isLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoading = false;
                } catch (Throwable t) {
                    isLoading = false;
                }
            }
        });
    }

    @Override
    public void didLoadFail(BaseNetworkHandler handler, VolleyError error) {
        // A network failure leaves the paging state and list unchanged, so calling loadMore again
        // requests the same page.
        isLoading = false;
        if (listenters != null) {
            for (RingtonesDataModelListenter l : listenters) {
                l.didLoadRingtonesFail(this, error);
            }
        }
    }
}
