package com.jalriren.tableup.broadcasts;

// SHELL: to be written by its area.
public abstract class AbstractBroadcastHandler {
}
