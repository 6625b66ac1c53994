package com.norvalia.interfaces;

import java.util.ArrayList;

/** Told the names of a loaded list (empty when the request failed; the status is in UserSession). */
public interface ListCallback {

    void onResult(ArrayList<String> names);
}
