/*
 * Implements Internal's hooks inside package okhttp3, where the members it reaches on
 * Headers.Builder, ConnectionPool, Address, Response.Builder, ConnectionSpec and RealCall are
 * visible. Each hook receives the object to act on as its first argument. The class is abstract,
 * so it is used only through a subclass.
 */
package okhttp3;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.internal.Internal;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

/**
 * Every override only forwards to a member of an argument; the class holds no state.
 */
abstract class ClientInternal extends Internal {
    @Override
    public void addLenient(Headers.Builder builder, String line) {
        builder.addLenient(line);
    }

    @Override
    public void put(ConnectionPool connectionPool, RealConnection connection) {
        // Adds the connection to the given pool; nothing is checked at this layer.
        connectionPool.put(connection);
    }

    @Override
    public void addLenient(Headers.Builder builder, String name, String value) {
        builder.addLenient(name, value);
    }

    @Override
    public boolean connectionBecameIdle(ConnectionPool pool, RealConnection connection) {
        // The pool's answer is returned unchanged.
        return pool.connectionBecameIdle(connection);
    }

    @Override
    public RealConnection get(ConnectionPool pool, Address address,
            StreamAllocation streamAllocation, Route route) {
        // All three lookup arguments reach the pool unchanged, and its result is returned as is.
        return pool.get(address, streamAllocation, route);
    }

    @Override
    public boolean equalsNonHost(Address address, Address other) {
        // Only the first address's equalsNonHost is called, so the two arguments are compared in
        // the order given.
        return address.equalsNonHost(other);
    }

    @Override
    public Socket deduplicate(ConnectionPool pool, Address address,
            StreamAllocation streamAllocation) {
        // The pool's socket result goes back unchanged.
        return pool.deduplicate(address, streamAllocation);
    }

    @Override
    public RouteDatabase routeDatabase(ConnectionPool pool) {
        // Returns the pool's field routeDatabase itself, not a copy.
        return pool.routeDatabase;
    }

    @Override
    public int code(Response.Builder responseBuilder) {
        // Reads the builder's field code directly.
        return responseBuilder.code;
    }

    @Override
    public void apply(ConnectionSpec connectionSpec, SSLSocket sslSocket, boolean isFallback) {
        connectionSpec.apply(sslSocket, isFallback);
    }

    @Override
    public IOException timeoutExit(Call call, IOException e) {
        // The call must be a RealCall; any other Call throws ClassCastException.
        return ((RealCall) call).timeoutExit(e);
    }
}
