#!/usr/bin/env python3
"""Build step (generate-sources): links the source files chosen in sources.txt from src/main/java into target/stage,
which pom.xml compiles (<sourceDirectory>). kotlin-maven-plugin has no include/exclude list and always compiles every
compile source root, so the choice is made here. sources.txt: one glob a line, relative to src/main/java
(** matches any depth); a line starting with '-' removes the files it matches; '#' starts a comment."""
import glob, os, shutil

SRC, STAGE = "src/main/java", "target/stage"
chosen = set()
for line in open('sources.txt'):
    line = line.split('#')[0].strip()
    if not line:
        continue
    exclude, pattern = line.startswith('-'), line.lstrip('-').strip()
    files = {os.path.relpath(f, SRC) for f in glob.glob(f'{SRC}/{pattern}', recursive=True) if os.path.isfile(f)}
    chosen = chosen - files if exclude else chosen | files
shutil.rmtree(STAGE, ignore_errors=True)
for f in sorted(chosen):
    os.makedirs(os.path.dirname(f'{STAGE}/{f}'), exist_ok=True)
    os.symlink(os.path.abspath(f'{SRC}/{f}'), f'{STAGE}/{f}')
print(f'stage.py: {len(chosen)} source files in the build')
