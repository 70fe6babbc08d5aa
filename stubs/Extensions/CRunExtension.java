/* Stand-in for the game engine's Android runtime: the base class of every extension object. */
package Extensions;

import Objects.CExtension;
import RunLoop.CRun;

import android.content.Intent;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import RunLoop.CCreateObjectInfo;
import Services.CBinaryFile;

public abstract class CRunExtension
{
    public static final int REFLAG_ONESHOT = 0x0001;

    public CExtension ho;
    public CRun rh;

    /** The runtime joins the object to its host before createRunObject. */
    public void init(CExtension hoPtr)
    {
        ho = hoPtr;
        rh = hoPtr.hoAdRunHeader;
    }

    public int getNumberOfConditions() { return 0; }
    public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version) { return false; }
    public void destroyRunObject(boolean bFast) { }
    public int handleRunObject() { return 0; }
    public void pauseRunObject() { }
    public void continueRunObject() { }
    public boolean condition(int num, CCndExtension cnd) { return false; }
    public void action(int num, CActExtension act) { }
    public CValue expression(int num) { return null; }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
