/*
 * Keeps the device UUID in a FileConfig file named "config" under SdkDirectories.configDir, behind
 * a lazily created singleton. The file is loaded once, on the first getInstance call. If loading
 * fails, the store stays unavailable for the process: getUuid returns an empty string and setUuid
 * does nothing.
 */
package com.zenvoza.usdk.storage;

import com.zenvoza.usdk.core.SdkDirectories;
import com.zenvoza.usdk.device.FileConfig;

import java.io.File;

public class UuidStore
{
    private static UuidStore instance;
    private static FileConfig configStore;

    public static synchronized UuidStore getInstance()
    {
        if (instance == null)
        {
            try
            {
                configStore = FileConfig.load(new File(SdkDirectories.configDir, "config"));
            } catch (Exception e)
            {
                // 配置文件不可用时configStore保持为空
            }
            // The instance is created even when loading failed, so the load is never retried.
            instance = new UuidStore();
        }
        return instance;
    }

    // 获取UUID
    public String getUuid()
    {
        if (configStore == null)
        {
            return "";
        } else
        {
            String uuid = configStore.get("key_uuid");
            // A missing key also reads as an empty string, so callers cannot tell it apart from an
            // unavailable file.
            return uuid == null ? "" : uuid;
        }
    }

    // 设置UUID
    public void setUuid(String uuid)
    {
        if (configStore != null)
        {
            configStore.put("key_uuid", uuid);
        }
    }
}
