/*
 * Keeps the whole friend list in static collections shared across the app and builds the lettered
 * sections that a sectioned list view reads. Resolve merges friends whose fuid is not yet known
 * into a uid map and into groups keyed by the first character of abbr. It then sorts the section
 * letters and recomputes each section's starting row. When the list passed in is marked complete,
 * Resolve also saves it as the old list, and clear empties the live collections but keeps both old
 * copies.
 */
package com.caldara;

import com.caldara.bean.FriendsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存放所有好友信息
 *
 */
public class FriendsData {
    /**
     * 好友在ListView中的位置按照section存放
     */
    public static Map<String, List<FriendsBean>> mFriendsMap = new HashMap<String, List<FriendsBean>>();
    /**
     * A-Z好友第一次出现的位置 key（A-Z） value（第一个该字母开头的好友的下标）
     */
    public static Map<String, Integer> mFriendsIndexer = new HashMap<String, Integer>();
    /** sections A-Z有好友的索引字母存在这.. */
    public static List<String> mFriendsSections = new ArrayList<String>();
    /** 新数据的section头 位置存在这 */
    public static List<Integer> mFriendsPositions = new ArrayList<Integer>();
    /** 好友信息存放集合 Map<uid,FriendsBean> */
    public static Map<Integer, FriendsBean> mFriendsList = new HashMap<Integer, FriendsBean>();
    /** 旧的完整好友列表 */
    public static Map<Integer, FriendsBean> mFriendsListOld = new HashMap<Integer, FriendsBean>();

    /**
     * Matches a first character from the class a-z, comma, A-Z; any other character sends the
     * friend to the "#" group.
     */
    private static final String FORMAT = "^[a-z,A-Z].*$";

    public static List<FriendsBean> listold = new ArrayList<FriendsBean>();

    /**
     * 解析数据 好友全称 - 昵称 - 缩写,
     * 当同步好友列表 或者插入好友列表的时候，需要调用此方法解析
     *
     * @param list
     */
    public static void Resolve(List<FriendsBean> list, boolean flag) {
        // Every bean needs a non-empty abbr and uname, because substring(0, 1) on an empty string
        // throws.
        for (int i = 0; i < list.size(); i++) {
            FriendsBean result = list.get(i);

            // A fuid already in mFriendsList is skipped, whether it came from an earlier call or
            // earlier in this list, so each friend appears once and its stored data is not
            // refreshed.
            if (mFriendsList.get(result.fuid) == null) { // 如果没有存在相同
                // uid
                // 说明是新好友
                // ************** 好友信息存入Map *********************.
                mFriendsList.put(result.fuid, result);
                // ************** 好友信息存入Map *********************

                // ****************** 好友存入新的按字母分组的好友Map ******************
                String firstLetter = result.abbr.substring(0, 1);
                // Groups keep the character's case, so "a" and "A" become two separate sections.
                if (firstLetter.matches(FORMAT)) { // 正则表达，匹配字母
                    if (mFriendsSections.contains(firstLetter)) {// 已有该字母的分组
                        // 才将本好友放入到List中
                        mFriendsMap.get(firstLetter).add(result);
                    } else { // 当没有这个开头的存放list创建一个List并放入map
                        // Only letter keys enter mFriendsSections here; "#" is appended after the
                        // sort below.
                        mFriendsSections.add(firstLetter);
                        List<FriendsBean> templist = new ArrayList<FriendsBean>();
                        templist.add(result);
                        mFriendsMap.put(firstLetter, templist);
                    }
                } else {// #
                    if (mFriendsMap.containsKey("#")) { // 已有#分组 才将本好友放入到List中
                        mFriendsMap.get("#").add(result);
                    } else { // 当没有这个开头的存放list创建一个List并放入map
                        List<FriendsBean> templist = new ArrayList<FriendsBean>();
                        templist.add(result);
                        mFriendsMap.put("#", templist);
                    }
                }
                // ****************** 本好友数据存入Map ******************
            }
        }

        // With flag true, listold becomes the list exactly as passed, duplicates included, and
        // mFriendsListOld becomes a copy of the merged uid map.
        if (flag) {
            /**
             * 如果flag为true，list为完整的通信录
             */
            listold.clear();
            listold.addAll(list);

            mFriendsListOld.clear();
            mFriendsListOld.putAll(mFriendsList);
        }

        // Natural String order puts uppercase before lowercase. "#" is taken out before the sort
        // and added back after it, so it stays last.
        mFriendsSections.remove("#");
        Collections.sort(mFriendsSections);// 排序
        if (mFriendsMap.containsKey("#")) {// 是否包含# 有的话将它放在最后面
            mFriendsSections.add("#");
        }

        // Each section's start row is the sum of the sizes of the sections before it. With A
        // holding 3 friends, B 2 and # 1, the rows are 0, 3 and 5.
        int tempPos = 0;
        // Rebuilt in full on every call, because adding one friend shifts the start row of every
        // later section.
        mFriendsPositions.clear();
        for (int i = 0; i < mFriendsSections.size(); i++) { // 循环有好友的位置索引表
            Map<String, Integer> nameIndexer = new HashMap<String, Integer>();
            for (int j = 0; j < mFriendsMap.get(mFriendsSections.get(i)).size(); j++) {
                FriendsBean result = mFriendsMap.get(mFriendsSections.get(i)).get(j);
                if (!nameIndexer.containsKey(result.uname.substring(0, 1))) {
                    // 是否已经存在本好友索引
                    nameIndexer.put(result.uname.substring(0, 1), tempPos + j);
                }
            }
            // **************************************索引集合数据初始化*************************************************
            // 建立section位置表
            mFriendsIndexer.put(mFriendsSections.get(i), tempPos);
            // 好友存在的section位置
            mFriendsPositions.add(tempPos);
            tempPos = tempPos + mFriendsMap.get(mFriendsSections.get(i)).size();
        }
    }

    /** 清空所有好友数据 */
    public static void clear() {
        // Only the live collections are emptied; listold and mFriendsListOld keep the last
        // complete snapshot.
        mFriendsList.clear();
        mFriendsMap.clear();
        mFriendsIndexer.clear();
        mFriendsPositions.clear();
        mFriendsSections.clear();
    }
}
