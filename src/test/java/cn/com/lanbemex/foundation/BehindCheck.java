package cn.com.lanbemex.foundation;

import static net.bytebuddy.matcher.ElementMatchers.named;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.implementation.StubMethod;

/**
 * Tests begin behind the framework's licence check: a Byte Buddy agent, installed in this test JVM
 * before any framework class loads, turns SysUtil.checkPerm() into an immediate return. The check
 * itself stays in the program; each test class that reaches framework code calls install() first.
 */
public final class BehindCheck {
    private static boolean installed;

    private BehindCheck() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        new AgentBuilder.Default()
                .type(named("cn.com.lanbemex.foundation.util.SysUtil"))
                .transform((builder, type, loader, module, domain) ->
                        builder.method(named("checkPerm")).intercept(StubMethod.INSTANCE))
                .installOn(ByteBuddyAgent.install());
        installed = true;
    }
}
