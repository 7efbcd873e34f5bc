/*
 * Extends Springfox's ExpansionContext to carry the expanded method parameter and its operation
 * context through nested child contexts while tracking types visited on the current path. Each
 * childContext copies the parent's seen set, adds the child's type and builds a new context, so
 * siblings never share a set. hasSeenType counts a type as seen if it is in that set or is the
 * context's own type.
 */
package com.selbevik.deimos.web.swagger.common;

import com.fasterxml.classmate.ResolvedType;
import com.google.common.base.Objects;
import com.google.common.collect.Sets;

import java.util.Set;

import springfox.documentation.service.ResolvedMethodParameter;
import springfox.documentation.spi.service.contexts.DocumentationContext;
import springfox.documentation.spi.service.contexts.OperationContext;
import springfox.documentation.spring.web.readers.parameter.ExpansionContext;

/**
 * Expansion context that keeps the resolved method parameter and the operation context
 */
public class DeimosExpansionContext extends ExpansionContext {

  /**
   * Passed unchanged to every child, so all levels refer to the same top-level parameter.
   */
  private final ResolvedMethodParameter resolvedMethodParameter;
  private final OperationContext operationContext;
  private final Set<ResolvedType> seenTypes;

  public DeimosExpansionContext(String parentName, ResolvedType paramType, DocumentationContext documentationContext,
                                ResolvedMethodParameter resolvedMethodParameter,
                                OperationContext operationContext) {
    // A top-level context starts with an empty seen set.
    this(parentName, paramType, Sets.newHashSet(), resolvedMethodParameter, operationContext);
  }

  private DeimosExpansionContext(String parentName, ResolvedType paramType, Set<ResolvedType> seenTypes,
                                 ResolvedMethodParameter resolvedMethodParameter,
                                 OperationContext operationContext) {
    super(parentName, paramType, operationContext);
    // Copying keeps later changes to the caller's set out of this context.
    this.seenTypes = Sets.newHashSet(seenTypes);
    this.resolvedMethodParameter = resolvedMethodParameter;
    this.operationContext = operationContext;
  }

  @Override
  public boolean hasSeenType(ResolvedType type) {
    // For root type A, childContext(B) gives set {B}, so hasSeenType(A) is false there; a
    // grandchild of type A gets {B, A} and reports A as seen.
    return seenTypes.contains(type) || Objects.equal(type, getParamType());
  }

  @Override
  public ExpansionContext childContext(String parentName, ResolvedType paramType, OperationContext operationContext) {
    Set<ResolvedType> childSeenTypes = Sets.newHashSet(seenTypes);
    childSeenTypes.add(paramType);
    return new DeimosExpansionContext(parentName, paramType, childSeenTypes, resolvedMethodParameter, operationContext);
  }

  public ResolvedMethodParameter getResolvedMethodParameter() {
    return resolvedMethodParameter;
  }

  public OperationContext getOperationContext() {
    return operationContext;
  }

}
