/*
 * Builds zzff messages; each setter calls zzg() and then a zzff helper on the message in zza,
 * returning this so calls chain.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfe extends zzbx implements zzdg {
    private zzfe() {
        super(zzff.zzb);
    }

    public final zzfe zzi(zzfw message) {
        zzg();
        zzff.access$13100((zzff) zza, message);
        return this;
    }

    public final zzfe zzj(int value) {
        zzg();
        zzff.access$16900((zzff) zza, value);
        return this;
    }

    zzfe(zzfd tag) {
        super(zzff.zzb);
    }
}
