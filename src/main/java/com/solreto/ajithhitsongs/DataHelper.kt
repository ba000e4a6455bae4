/*
 * Keeps recently used songs, newest first, as one JSON string in private SharedPreferences.
 * appendRecentItem reads the list with getRecentItems, puts the new song in front, drops the
 * oldest entry past Utils.recent_Max_Count and writes the list back with saveList. clear empties
 * the whole preferences file.
 */
package com.solreto.ajithhitsongs

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DataHelper {
    companion object {
        /**
         * Returns null when nothing has been saved yet; the TypeToken lets Gson rebuild the
         * generic ArrayList<Song>.
         */
        fun getRecentItems(context: Context): ArrayList<Song>? {
            val gson = Gson()
            val listType = object : TypeToken<ArrayList<Song>>() {

            }.type
            val shPref = context.getSharedPreferences(Utils.recent_Items_Key, Context.MODE_PRIVATE)
            val json = shPref.getString(Utils.recent_Item_Key, null)
            return if (json == null) {
                null
            } else {
                gson.fromJson(json, listType)
            }
        }
        fun appendRecentItem(item: Song, context: Context) {
            val recentItems = getRecentItems(context)
            if (recentItems != null) {
                recentItems.add(0, item)
                // Only the last, oldest entry is dropped, e.g. with a limit of 10 an eleventh song
                // removes index 10.
                if(recentItems.size > Utils.recent_Max_Count) {
                    recentItems.removeAt(recentItems.size - 1)
                }
                saveList(recentItems, context)
            } else {
                val newList = ArrayList<Song>()
                newList.add(item)
                saveList(newList, context)
            }
        }
        fun saveList(list: ArrayList<Song>, context: Context) {
            val sharedPrefs = context.getSharedPreferences(Utils.recent_Items_Key, Context.MODE_PRIVATE)
            val prefsEditor = sharedPrefs.edit()
            val gson = Gson()
            val json = gson.toJson(list)
            prefsEditor.putString(Utils.recent_Item_Key, json)
            // commit writes synchronously, so the list is stored before the method returns.
            prefsEditor.commit()
        }
        fun clear(context: Context) {
            val sharedPrefs = context.getSharedPreferences(Utils.recent_Items_Key, Context.MODE_PRIVATE)
            val prefsEditor = sharedPrefs.edit()
            prefsEditor.clear()
            prefsEditor.commit()
        }
    }
}
