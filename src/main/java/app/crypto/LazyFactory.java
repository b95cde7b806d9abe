/*
 * Builds a value each time get is called, choosing how by the kind code fixed at construction.
 * Kind 0 treats first as a CoreApp and second as a Context, and returns a KeyedStore keyed by the
 * app's name and options id, each Base64-encoded and joined by '+'. Every other kind treats first
 * as a ComponentHost and second as a ComponentDefinition, and has the definition's factory create
 * an instance from a new DependencyContainer. Nothing is cached here.
 */
package app.crypto;

import android.content.Context;
import android.util.Base64;

import component.ComponentDefinition;
import component.ComponentHost;
import component.DependencyContainer;

import java.nio.charset.Charset;

import provider.ValueProvider;

import services.StorageDependency;

import storage.KeyedStore;

public final class LazyFactory implements ValueProvider {
    public final int kind;
    public final Object first;
    public final Object second;

    public LazyFactory(int which, Object obj, Object obj2) {
        this.kind = which;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                CoreApp coreApp = (CoreApp) this.first;
                Context context = (Context) this.second;
                Object lock = CoreApp.lock;
                StringBuilder stringBuilder = new StringBuilder();
                coreApp.ensureActive();
                byte[] nameBytes = coreApp.name.getBytes(Charset.defaultCharset());
                stringBuilder.append(nameBytes == null ? null : Base64.encodeToString(nameBytes, 11));
                stringBuilder.append("+");
                coreApp.ensureActive();
                byte[] idBytes = coreApp.options.id.getBytes(Charset.defaultCharset());
                stringBuilder.append(idBytes != null ? Base64.encodeToString(idBytes, 11) : null);
                // Equal name and id always give an equal key string, but each call still
                // constructs a separate KeyedStore around it.
                return new KeyedStore(context, stringBuilder.toString(), (StorageDependency) coreApp.container.get(StorageDependency.class));
            default:
                ComponentHost host = (ComponentHost) first;
                ComponentDefinition comp = (ComponentDefinition) second;
                return comp.factory.create(new DependencyContainer(comp, host));
        }
    }
}
