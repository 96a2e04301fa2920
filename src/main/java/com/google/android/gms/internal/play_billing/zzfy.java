/*
 * Builds zzfz messages. zzi, zzj and zzl each place a different message type into the same zzfz
 * one-of slot, so the last of them called wins, while zzk sets the separate zzfm field.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfy extends zzbx implements zzdg {
    private zzfy() {
        super(zzfz.zzb);
    }

    public final zzfy zzi(zzfb message) {
        zzg();
        zzfz.access$16900((zzfz) zza, message);
        return this;
    }

    public final zzfy zzj(zzff message) {
        zzg();
        zzfz.access$13100((zzfz) zza, message);
        return this;
    }

    public final zzfy zzk(zzfm message) {
        zzg();
        zzfz.access$18300((zzfz) zza, message);
        return this;
    }

    public final zzfy zzl(zzgd message) {
        zzg();
        zzfz.access$13900((zzfz) zza, message);
        return this;
    }

    zzfy(zzfx tag) {
        super(zzfz.zzb);
    }
}
