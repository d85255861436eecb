/*
 * Stand-in for com.microsoft.windowsazure.mobileservices.table.TableOperationCallback of the Azure
 * Mobile Services Android SDK (not served by any registry).
 */
package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

public interface TableOperationCallback<E> {
    void onCompleted(E entity, Exception exception, ServiceFilterResponse response);
}
