/*
 * Inherits GCMIntentService unchanged, so pushes routed to it give the same notification.
 */
package com.engine.platformsystemaos;

public class PictoGCMIntentService extends GCMIntentService {
}
