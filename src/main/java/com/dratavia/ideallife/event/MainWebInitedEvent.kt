package com.dratavia.ideallife.event

/** Posted when the main page reports that it is ready. */
class MainWebInitedEvent
