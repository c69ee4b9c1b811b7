// Stand-in for PermissionsDispatcher's PermissionRequest: handed to the rationale method to go on or give up.
package permissions.dispatcher;

public interface PermissionRequest {

	void proceed();

	void cancel();
}
