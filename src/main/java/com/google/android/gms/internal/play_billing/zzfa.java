/*
 * Builds zzfb messages. Each setter calls zzg() first, then writes into the zzfb held in zza
 * through a static zzfb helper, and returns this so calls can be chained.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfa extends zzbx implements zzdg {
    private zzfa() {
        super(zzfb.zzb);
    }

    public final zzfa zzi(zzfh builder) {
        zzg();
        zzfb.access$13100((zzfb) zza, (zzfj) builder.zzc());
        return this;
    }

    public final zzfa zzj(zzfw message) {
        zzg();
        zzfb.access$13900((zzfb) zza, message);
        return this;
    }

    public final zzfa zzk(int value) {
        zzg();
        zzfb.access$16900((zzfb) zza, value);
        return this;
    }

    zzfa(zzez tag) {
        super(zzfb.zzb);
    }
}
