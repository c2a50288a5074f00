/*
 * Hands out target names in turn from a comma-separated list, cycling without end.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.ITargetSelector;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 轮循算法实现
 * 从多个服务器中轮流选择一个。
 *
 */
public class TargetSelectorOfInTurnArithmetic implements ITargetSelector {
    /**
     * Built once from the first command's target list; the target lists of later commands are
     * ignored.
     */
    private LinkedList rotation=null;

    public static void main(String[] a){
        BaseCommand bc=new BaseCommand();
        bc.setTarget("target1,target2,target3,target4");
        TargetSelectorOfInTurnArithmetic tsoita= new TargetSelectorOfInTurnArithmetic();
        for (int i=0;i<40;i++){
            System.out.println(tsoita.selectTarget(bc));
        }
    }

	/**
	* 挑选出某种Command要执行的Target
	*
	* @param command 要执行的Command
	*
	* @return 要执行的Target名称
	*/
	public synchronized String selectTarget(BaseCommand command){
	    String target="";
	    // The whole method is synchronized, so concurrent callers cannot build the list twice or
	    // take the same head.
	    if (rotation==null){
	        rotation=new LinkedList();
    	    ArrayList targetList=SysUtil.translateStringToArrayList(command.getTarget(),",");
    	    for (int i=0;i<targetList.size();i++)
    	        rotation.addLast(targetList.get(i));
	    }
	    // Moving the head to the tail gives round robin. For target1,target2,target3,target4 the
	    // calls return target1, target2, target3, target4 and then target1 again, so main's 40
	    // calls print that cycle ten times. An empty list makes removeFirst throw
	    // NoSuchElementException.
	    target=(String)rotation.removeFirst();
	    rotation.addLast(target);
	    return target;
	}

}
