package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Reads a WLP device definition (its "model", "memory_map", "ogsc_parameter", "ohq_parameter"
 * sections) from definition.json in the device's definition folder. A missing or unreadable file
 * gives an empty bundle.
 */
public final class DefinitionParser {

    public Bundle parse(String folderPath) {
        File file = new File(folderPath, "definition.json");
        try (InputStream in = new FileInputStream(file)) {
            return FormatConverter.toBundle(new JSONObject(FormatConverter.readText(in)));
        } catch (IOException | JSONException e) {
            DebugLog.logError("[OGSC]", "DefinitionParser", "parse", DebugLog.eLogKind.M, file, " : ", e.getMessage());
            return new Bundle();
        }
    }
}
