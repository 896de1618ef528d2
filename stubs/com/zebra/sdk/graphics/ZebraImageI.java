// Stand-in for the Zebra printer SDK (a device library no registry serves): an image to print.
package com.zebra.sdk.graphics;

public interface ZebraImageI {

    int getWidth();

    int getHeight();
}
