package app.coroutine.core;

/**
 * A coroutine started without dispatch, which keeps its own thread context.
 */
public class UndispatchedCoroutine {
}
