/*
 * Keeps an in-memory copy of the records in MotionRecordDao, as a list and as a map keyed by name,
 * and keeps both in step with the store. Each load, insert, delete or update first runs the store
 * call and then the in-memory changes inside a ThreadUtils cached-pool task. In onSuccess it then
 * reports to the ListenerDispatcher and after that to the caller's ResultCallback. An exception
 * thrown in the background step goes to onFail and to the callback's onFailure instead, and
 * listeners are not told. The single instance is reached through InstanceHolder.INSTANCE.
 */
package com.gh.accelerator.core;

import com.blankj.utilcode.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemDataSet {
    public MotionRecordDao dataStore = new MotionRecordDao();
    //数据项
    public Map<String, RecordInfo> itemsByKey = new HashMap<>();
    /**
     * Must hold the same records as itemsByKey. After loadItems, insertItem or updateItem it is
     * sorted with the newest modification first. Updates and deletes find entries by createdTime,
     * not by name.
     */
    public List<RecordInfo> items = new ArrayList<>();
    public ListenerDispatcher listeners = new ListenerDispatcher();
    /**
     * Set to true once a loadItems background step has filled both collections.
     */
    public boolean loaded;


    /**
     * INSTANCE is created when the JVM first initializes this holder class, which happens once, on
     * first access.
     */
    public static class InstanceHolder {
        public static final ItemDataSet INSTANCE = new ItemDataSet();
    }

    private ItemDataSet() {
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public boolean containsKey(String key) {
        return itemsByKey.containsKey(key);
    }

    /**
     * 加载全部数据项
     */
    public void loadItems(ResultCallback<List<RecordInfo>> finalCallback) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                // A failure while querying reaches onFail before either collection is touched, so
                // both keep their old contents.
                List<RecordInfo> list = dataStore.queryAllRecords();
                // Contents are replaced instead of the list object, so the list reference already
                // given to listeners stays current. When names repeat, the last one wins in
                // the map while both stay in the list.
                items.clear();
                items.addAll(list);
                itemsByKey.clear();
                for (RecordInfo item : list) {
                    itemsByKey.put(item.name, item);
                }
                loaded = true;
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                listeners.onDataSetChanged(items);
                finalCallback.onSuccess(items);
            }

            @Override
            public void onFail(Throwable e) {
                finalCallback.onFailure(e);
            }
        });
    }

    /**
     * 插入指定数据项
     */
    public void insertItem(RecordInfo item,
                           ResultCallback<RecordInfo> finalCallback) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>() {
            boolean success;
            int index;

            @Override
            public Object doInBackground() throws MessageException {
                // A result below zero counts as failure, and the thrown exception skips every
                // in-memory change.
                success = dataStore.insertRecord(item) > -1;
                if (!success) {
                    throw new MessageException("dataset insert item error");
                }

                // A name already in the map is overwritten, while the list keeps the older entry
                // too, so the two collections can then differ in size.
                itemsByKey.put(item.name, item);
                // Adding at the front and then sorting puts the new item where the comparator
                // places it. The index is read only after sorting, so onItemInserted gets its
                // final position.
                items.add(0, item);
                sortItems(items);
                index = indexOf(ItemDataSet.this, item);
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                listeners.onItemInserted(items, index);
                finalCallback.onSuccess(item);
            }

            @Override
            public void onFail(Throwable e) {
                finalCallback.onFailure(e);
            }
        });
    }

    /**
     * 删除指定数据项
     */
    public void deleteItem(RecordInfo item,
                           ResultCallback<RecordInfo> finalCallback) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>() {
            boolean success;
            int index;

            @Override
            public Object doInBackground() throws DialogException {
                // The store deletes by createdTime, and indexOf then finds the list entry by
                // equals, falling back to createdTime.
                success = dataStore.deleteRecord(item.createdTime);
                if (!success) {
                    throw new DialogException("dataset delete item error");
                }

                index = indexOf(ItemDataSet.this, item);

                items.remove(index);
                itemsByKey.remove(item.name);
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                listeners.onItemRemoved(items, index);
                finalCallback.onSuccess(item);
            }

            @Override
            public void onFail(Throwable e) {
                finalCallback.onFailure(e);
            }
        });
    }

    /**
     * 更新指定数据项
     */
    public void updateItem(RecordInfo item,
                           ResultCallback<RecordInfo> finalCallback) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask() {
            int index;
            int updatedIndex;
            RecordInfo updatedItem;

            @Override
            public Object doInBackground() throws DataSetException {
                // A false result throws before anything in memory changes, so the failure reaches
                // onFail with both collections untouched.
                boolean success = dataStore.updateRecord(item);
                if (!success) {
                    throw new DataSetException("data set update item error.");
                }

                // Changes the existing list object in place, so the list, the map and anyone else
                // holding that object all see the new values.
                for (int i = 0; i < size(); i++) {
                    if (items.get(i).createdTime == item.createdTime) {
                        index = i;
                        // The old name is removed from the map before copyFrom, which may change
                        // the name. The entry is then put back under item.name and points to the
                        // list's object, not to the caller's item.
                        itemsByKey.remove(items.get(i).name);
                        items.get(i).copyFrom(item);
                        itemsByKey.put(item.name, items.get(i));
                        // This stamp is set after copyFrom, so the current UnscaleTimeUtils time
                        // replaces whatever copyFrom left in the field.
                        items.get(i).modificationTime = UnscaleTimeUtils.getInstance().getCurrentTime();
                        updatedItem = items.get(i);
                        sortItems(items);
                        // index keeps the position from before sorting, so onItemMoved reports a
                        // move from index to updatedIndex. The lookup uses the caller's item, so
                        // when that item does not equal the list entry, indexOf matches it by
                        // createdTime.
                        updatedIndex = indexOf(ItemDataSet.this, item);

                        break;
                    }
                }
                // When no entry shares the createdTime, nothing in memory changes, index and
                // updatedIndex stay 0, and updatedItem stays null.
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                listeners.onItemMoved(items, index, updatedIndex);
                finalCallback.onSuccess(updatedItem);
            }

            @Override
            public void onFail(Throwable e) {
                finalCallback.onFailure(e);
            }
        });
    }

    /**
     * Sorts the given list with the newest modificationTime first and, when those tie, the newest
     * createdTime first. For example, A(mod 5, created 1), B(mod 5, created 3) and C(mod 9,
     * created 2) sort as C, B, A. Long.compare gives the sign without subtracting, so large times
     * cannot overflow.
     */
    public final void sortItems(List<RecordInfo> items) {
        //按照最近修改时间、最新创建时间进行排序
        Collections.sort(items, new Comparator<RecordInfo>() {
            @Override
            public int compare(RecordInfo o1, RecordInfo o2) {
                return (o1.modificationTime == o2.modificationTime) ?
                        Long.compare(o2.createdTime, o1.createdTime) : Long.compare(o2.modificationTime, o1.modificationTime);
            }
        });
    }

    /**
     * Tries List.indexOf first, which matches by equals. Only if that gives -1 does it scan for
     * the first entry with the same createdTime, and it returns -1 when neither matches. For
     * example, a non-equal copy sharing the createdTime of the record at position 2 yields 2.
     */
    public static int indexOf(ItemDataSet dataSet, RecordInfo item) {
        int index = dataSet.items.indexOf(item);
        if (index == -1) {
            for (int i = 0; i < dataSet.size(); ++i) {
                RecordInfo info = dataSet.items.get(i);
                if (info.createdTime == item.createdTime) {
                    return i;
                }
            }
        }
        return index;
    }

    public interface ResultCallback<T> {

        void onSuccess(T result);

        void onFailure(Throwable throwable);
    }

    public interface ItemListListener {

        void onDataSetChanged(List<RecordInfo> items);

        void onItemInserted(List<RecordInfo> items, int index);

        void onItemRemoved(List<RecordInfo> items, int index);

        void onItemMoved(List<RecordInfo> items, int fromIndex, int toIndex);
    }

    /**
     * Passes each notification to every registered listener, held through weak references so that
     * registration does not keep a listener alive. Listeners that have been collected are removed
     * as they are met. CopyOnWriteArrayList iterates over a snapshot, so removing entries inside
     * the loop neither throws nor skips any.
     */
    public class ListenerDispatcher implements ItemDataSet.ItemListListener {
        public List<WeakReference<ItemDataSet.ItemListListener>> listeners = new CopyOnWriteArrayList<>();


        @Override
        public void onDataSetChanged(List<RecordInfo> items) {

            for (WeakReference<ItemDataSet.ItemListListener> weakReference : listeners) {

                ItemDataSet.ItemListListener listener = weakReference.get();

                if (listener == null) {

                    listeners.remove(weakReference);
                } else {

                    listener.onDataSetChanged(items);
                }
            }
        }

        @Override
        public void onItemRemoved(List<RecordInfo> items, int index) {

            for (WeakReference<ItemDataSet.ItemListListener> weakReference : listeners) {

                ItemDataSet.ItemListListener listener = weakReference.get();

                if (listener == null) {

                    listeners.remove(weakReference);
                } else {

                    listener.onItemRemoved(items, index);
                }
            }
        }

        @Override
        public void onItemMoved(List<RecordInfo> items, int fromIndex, int toIndex) {

            for (WeakReference<ItemDataSet.ItemListListener> weakReference : listeners) {

                ItemDataSet.ItemListListener listener = weakReference.get();

                if (listener == null) {

                    listeners.remove(weakReference);
                } else {

                    listener.onItemMoved(items, fromIndex, toIndex);
                }
            }
        }

        @Override
        public void onItemInserted(List<RecordInfo> items, int index) {

            for (WeakReference<ItemDataSet.ItemListListener> weakReference : listeners) {

                ItemDataSet.ItemListListener listener = weakReference.get();

                if (listener == null) {

                    listeners.remove(weakReference);
                } else {

                    listener.onItemInserted(items, index);
                }
            }
        }
    }
}
