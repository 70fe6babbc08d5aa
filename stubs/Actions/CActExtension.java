/* Stand-in for the game engine's Android runtime: an action of an extension with its evaluated parameters. */
package Actions;

import RunLoop.CRun;

public class CActExtension
{
    private final Object[] params;

    public CActExtension(Object... params) { this.params = params; }

    public String getParamExpString(CRun rh, int num) { return (String) params[num]; }

    public int getParamExpression(CRun rh, int num) { return (Integer) params[num]; }
}
