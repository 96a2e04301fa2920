/*
 * Builds zzfw messages; zzi calls zzg() and then sets the int field of the zzfw in zza, returning
 * this for chaining.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfu extends zzbx implements zzdg {
    private zzfu() {
        super(zzfw.zzb);
    }

    public final zzfu zzi(int value) {
        zzg();
        zzfw.access$13900((zzfw) zza, value);
        return this;
    }

    zzfu(zzft tag) {
        super(zzfw.zzb);
    }
}
