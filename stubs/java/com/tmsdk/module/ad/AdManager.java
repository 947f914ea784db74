// Stand-in for the TMSDK ad module's AdManager (the SDK can't be had here). It hands out the coin
// tasks of a JSON file (system property tmsdk.tasks, default stubs/data/tasks.json); a download URL
// without a scheme is taken relative to the property tmsdk.apk.base. Reports are only recorded.
package com.tmsdk.module.ad;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class AdManager {

    public final List<BaseAdEntity> activeReports = new Vector<>();
    public final List<BaseAdEntity> installReports = new Vector<>();
    private int cursor;

    /**
     * Up to number tasks of the product and task type, going on where the last call stopped; null
     * when the task file can't be read.
     */
    public synchronized List<StyleAdEntity> getCoinTasks(int productId, int taskType, int number) {
        List<StyleAdEntity> matching = new ArrayList<>();
        try (Reader in = new FileReader(System.getProperty("tmsdk.tasks", "stubs/data/tasks.json"))) {
            for (StyleAdEntity entity : Arrays.asList(new Gson().fromJson(in, StyleAdEntity[].class))) {
                if (entity.productId == productId && entity.taskType == taskType) {
                    if (!entity.mDownloadUrl.contains("://")) {
                        entity.mDownloadUrl = System.getProperty("tmsdk.apk.base", "") + entity.mDownloadUrl;
                    }
                    matching.add(entity);
                }
            }
        } catch (Exception e) {
            return null;
        }
        List<StyleAdEntity> tasks = new ArrayList<>();
        for (int i = 0; i < Math.min(number, matching.size()); i++) {
            tasks.add(matching.get((cursor + i) % matching.size()));
        }
        cursor += tasks.size();
        return tasks;
    }

    public void onAdAppActive(BaseAdEntity entity) {
        activeReports.add(entity);
    }

    public AdAppReportResult onAdAppInstall(BaseAdEntity entity) {
        if (entity == null) {
            return AdAppReportResult.FAILED;
        }
        installReports.add(entity);
        return AdAppReportResult.SUCCESS;
    }
}
