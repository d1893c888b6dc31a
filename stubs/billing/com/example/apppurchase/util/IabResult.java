/* STAND-IN for the in-app billing result (see IabHelper). */
package com.example.apppurchase.util;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        // Shows the bare number, where the real class gives a text description.
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
