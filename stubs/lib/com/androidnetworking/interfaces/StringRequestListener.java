// Stand-in for Fast Android Networking's StringRequestListener (com.androidnetworking.interfaces), written for this project.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Both methods are called on the main thread. */
public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
