package com.zenlanor.session;

import android.text.TextUtils;

import com.zenlanor.sdk.api.User;
import com.zenlanor.sdk.core.CachePaths;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 本地保存的账号列表：一个文件，内容为User.toString()的json数组，最近登录/保存的账号在最前面
 */
public class UserFileStore {

    private static final String USERS_FILE = CachePaths.commonUdDir + "users";

    /**
     * 自动登录使用的账号：最近登录的账号，没有时返回null
     */
    public static synchronized User findLoginUser() {
        ArrayList<User> users = loadAllUsers();
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * 保存账号(同名或同id的账号被替换，如游客账号改名后)，并放到列表最前面
     */
    public static synchronized void saveUser(User user) {
        if (user == null || TextUtils.isEmpty(user.getUserName())) {
            return;
        }
        ArrayList<User> users = loadAllUsers();
        removeByName(users, user.getUserName());
        for (int i = users.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(user.getUserId()) && user.getUserId().equals(users.get(i).getUserId())) {
                users.remove(i);
            }
        }
        users.add(0, user);
        writeUsers(users);
    }

    public static synchronized User loadUserById(String userId) {
        for (User user : loadAllUsers()) {
            if (user.getUserId() != null && user.getUserId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public static synchronized ArrayList<User> loadAllUsers() {
        ArrayList<User> users = new ArrayList<User>();
        File file = new File(USERS_FILE);
        if (!file.exists()) {
            return users;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                User user = User.parse(array.getString(i));
                if (user != null) {
                    users.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        return users;
    }

    public static synchronized void deleteUser(User user) {
        if (user == null) {
            return;
        }
        ArrayList<User> users = loadAllUsers();
        removeByName(users, user.getUserName());
        writeUsers(users);
    }

    /**
     * 账号头像的本地路径
     */
    public static String getUserIconPath(String userId) {
        return CachePaths.imageCacheDir + "head_" + userId + ".png";
    }

    private static void removeByName(ArrayList<User> users, String userName) {
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUserName().equals(userName)) {
                users.remove(i);
            }
        }
    }

    private static void writeUsers(ArrayList<User> users) {
        JSONArray array = new JSONArray();
        for (User user : users) {
            array.put(user.toString());
        }
        FileOutputStream out = null;
        try {
            File file = new File(USERS_FILE);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(array.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
