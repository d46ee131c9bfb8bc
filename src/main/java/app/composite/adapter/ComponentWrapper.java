/*
 * Implements the vendor Client.Listener while keeping a DefaultComponent in a final field.
 */
package app.composite.adapter;

import vendor.sdk.core.api.Client;

class ComponentWrapper implements Client.Listener {

    final DefaultComponent component;

    ComponentWrapper(DefaultComponent component) {
        this.component = component;
    }
}
