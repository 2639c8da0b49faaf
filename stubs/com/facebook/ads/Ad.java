/*
 * Stand-in for the Facebook Audience Network SDK's Ad: the type that AdListener callbacks receive.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
