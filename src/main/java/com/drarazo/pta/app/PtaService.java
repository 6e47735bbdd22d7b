/*
 * Empty abstract Service subclass that adds no members of its own.
 */
package com.drarazo.pta.app;

import android.app.Service;

public abstract class PtaService extends Service {
}
