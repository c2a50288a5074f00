/*
 * Hands out targets in rotation from a comma-separated list taken from the first command it sees.
 * The target strings of later commands are ignored.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.ITargetSelector;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class TargetSelectorOfInTurnArithmetic implements ITargetSelector {
    private LinkedList ls;

    @Override
    public synchronized String selectTarget(BaseCommand command) {
        String result = "";
        // The list is built only on the first call; an empty list would make removeFirst throw
        // NoSuchElementException on every call.
        if (ls == null) {
            ls = new LinkedList();
            ArrayList validTargetList = SysUtil.translateStringToArrayList(command.getTarget(), ",");
            for (int i = 0; i < validTargetList.size(); i++) {
                ls.addLast(validTargetList.get(i));
            }
        }
        // round robin: take the first target and move it to the end
        result = (String) ls.removeFirst();
        // With 'a,b,c' successive calls return a, b, c, a and so on. Because the method is
        // synchronized, the remove and the re-add stay together, so concurrent callers never
        // receive the same step.
        ls.addLast(result);
        return result;
    }

    /**
     * Prints 40 selections over four targets, so each target appears ten times in the same
     * repeating order.
     */
    public static void main(String[] args) {
        BaseCommand command = new BaseCommand();
        command.setTarget("target1,target2,target3,target4");
        TargetSelectorOfInTurnArithmetic selector = new TargetSelectorOfInTurnArithmetic();
        for (int i = 0; i < 40; i++) {
            System.out.println(selector.selectTarget(command));
        }
    }
}
