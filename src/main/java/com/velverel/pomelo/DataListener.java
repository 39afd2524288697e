package com.velverel.pomelo;

import java.util.EventListener;

/** Receives the pushes of one route (and "disconnect") from PomeloClient. */
public interface DataListener extends EventListener {
	void receiveData(DataEvent event);
}
