package com.zenvoza.usdk.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 保存在文件中的键值配置
 */
public class FileConfig {

    private final File file;
    private final Properties props = new Properties();

    private FileConfig(File file) {
        this.file = file;
    }

    public static FileConfig load(File file) throws IOException {
        FileConfig config = new FileConfig(file);
        if (file.exists()) {
            FileInputStream in = new FileInputStream(file);
            try {
                config.props.load(in);
            } finally {
                in.close();
            }
        }
        return config;
    }

    public synchronized String get(String key) {
        return props.getProperty(key);
    }

    public synchronized void put(String key, String value) {
        props.setProperty(key, value);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                props.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
