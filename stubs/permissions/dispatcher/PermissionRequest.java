/*
 * Only declares the two callbacks; implementations decide what proceeding or cancelling does.
 */
package permissions.dispatcher;

/**
 * Stand-in for PermissionsDispatcher's PermissionRequest (the library is not served on Maven
 * Central): the rationale dialog answers it with proceed() or cancel().
 */
public interface PermissionRequest {

    void proceed();

    void cancel();
}
